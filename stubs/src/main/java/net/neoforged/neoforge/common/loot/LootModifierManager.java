// Stand-in for net.neoforged.neoforge.common.loot.LootModifierManager of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.slf4j.Logger;

/**
 * The global loot modifiers of the data packs: data/neoforge/loot_modifiers/global_loot_modifiers.json lists
 * them ("entries", in order; "replace" drops what earlier packs listed), and each listed id names a
 * data/NS/loot_modifiers/ID.json read by the codec registered under its "type".
 */
public class LootModifierManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final ResourceLocation INDEX = ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers");

    private final List<ResourceLocation> order = new ArrayList<>();
    private final Map<ResourceLocation, JsonObject> files = new HashMap<>();
    private final List<IGlobalLootModifier> modifiers = new ArrayList<>();

    /** One loot_modifiers file of a data pack, in pack order; call {@link #load} after the last. */
    public void accept(ResourceLocation id, JsonObject json) {
        if (!id.equals(INDEX)) {
            files.put(id, json);
            return;
        }
        if (json.has("replace") && json.get("replace").getAsBoolean()) order.clear();
        for (JsonElement entry : json.getAsJsonArray("entries")) {
            ResourceLocation listed = ResourceLocation.parse(entry.getAsString());
            if (!order.contains(listed)) order.add(listed);
        }
    }

    /** Reads every listed modifier; one that is missing or does not read is left out with a log line. */
    public void load() {
        modifiers.clear();
        for (ResourceLocation id : order) {
            JsonObject json = files.get(id);
            if (json == null) {
                LOGGER.warn("Global loot modifier {} is listed but has no file", id);
                continue;
            }
            ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
            MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(type);
            if (codec == null) {
                LOGGER.warn("Global loot modifier {} has an unknown type {}", id, type);
                continue;
            }
            DataResult<? extends IGlobalLootModifier> read =
                    codec.decode(JsonOps.INSTANCE, JsonOps.INSTANCE.getMap(json).getOrThrow());
            if (read.result().isPresent()) modifiers.add(read.result().get());
            else LOGGER.warn("Could not read global loot modifier {}: {}", id, read);
        }
    }

    public List<IGlobalLootModifier> getAllLootMods() {
        return List.copyOf(modifiers);
    }
}
