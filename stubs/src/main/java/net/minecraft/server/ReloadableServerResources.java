// Stand-in for net.minecraft.server.ReloadableServerResources of the game (Minecraft 1.21.1): only what the host's server uses.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * What a server reads from the data packs as it starts, besides the registries it loads itself: the jukebox
 * songs (a data registry in the game), the tags of every registry, the loot tables and the recipes. A file that
 * does not read stops the start (MinecraftServer.forEachJson names it).
 */
public class ReloadableServerResources {
    private ReloadableServerResources() {
    }

    /** Loads them all for this server (the tags and songs into the shared registries, once filled). */
    @SuppressWarnings("unchecked")
    public static void loadResources(MinecraftServer server) {
        synchronized (BuiltInRegistries.REGISTRY) {
            net.minecraft.resources.RegistryDataLoader.ensureRegistry(Registries.JUKEBOX_SONG);
            Registry<JukeboxSong> songs = (Registry<JukeboxSong>) BuiltInRegistries.REGISTRY.get(Registries.JUKEBOX_SONG.location());
            MinecraftServer.forEachJson("jukebox_song", (id, json) -> {
                JukeboxSong song = JukeboxSong.DIRECT_CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
                if (!songs.containsKey(id)) songs.register(ResourceKey.create(Registries.JUKEBOX_SONG, id), song);
            });
            for (Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList()) bindTags(registry);
        }
        MinecraftServer.forEachJson("loot_table", (id, json) -> server.reloadableRegistries()
                .putLootTable(ResourceKey.create(Registries.LOOT_TABLE, id), LootTable.read(json)));
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        MinecraftServer.forEachJson("recipe", (id, json) -> {
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.byNameCodec().parse(JsonOps.INSTANCE,
                    json.get("type")).getOrThrow();
            recipes.add(new RecipeHolder<>(id, serializer.codec().decode(JsonOps.INSTANCE, JsonOps.INSTANCE.getMap(json).getOrThrow()).getOrThrow()));
        });
        server.getRecipeManager().replaceRecipes(recipes);
    }

    /**
     * Binds the data packs' tags of this registry (data/NS/tags/PATH/ID.json) to its entries, beside the tags they
     * already have: "values" holds ids ({"id": ..., "required": false} for one that may be missing) and #tag
     * references, to a tag of the packs or one the entries already carry; "replace" drops what earlier packs
     * listed. Call it once the registry is filled. An unknown required id stops the start.
     */
    public static <T> void bindTags(Registry<T> registry) {
        ResourceLocation name = registry.key().location();
        String dir = "tags/" + (name.getNamespace().equals("minecraft") ? "" : name.getNamespace() + "/") + name.getPath();
        Map<ResourceLocation, List<JsonElement>> files = new LinkedHashMap<>();
        MinecraftServer.forEachJson(dir, (id, json) -> {
            List<JsonElement> values = files.computeIfAbsent(id, k -> new ArrayList<>());
            if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
            json.getAsJsonArray("values").forEach(values::add);
        });
        for (ResourceLocation id : files.keySet()) {
            TagKey<T> tag = TagKey.create(registry.key(), id);
            for (Holder.Reference<T> holder : members(registry, files, id, new HashSet<>())) holder.addTag(tag);
        }
    }

    private static <T> Set<Holder.Reference<T>> members(Registry<T> registry, Map<ResourceLocation, List<JsonElement>> files,
                                                        ResourceLocation tag, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) throw new IllegalStateException("Tag #" + tag + " of " + registry.key().location() + " refers to itself");
        Set<Holder.Reference<T>> out = new HashSet<>();
        for (JsonElement value : files.get(tag)) {
            boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required")
                    || value.getAsJsonObject().get("required").getAsBoolean();
            String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (entry.startsWith("#")) {
                ResourceLocation ref = ResourceLocation.parse(entry.substring(1));
                if (files.containsKey(ref)) {
                    out.addAll(members(registry, files, ref, new HashSet<>(seen)));
                    continue;
                }
                // A tag of the game's own data: the entries the stand-in put in it.
                TagKey<T> known = TagKey.create(registry.key(), ref);
                registry.holders().filter(h -> h.is(known)).forEach(out::add);
            } else {
                var holder = registry.getHolder(ResourceLocation.parse(entry));
                if (holder.isEmpty() && required) throw new IllegalStateException("Unknown id " + entry + " in #" + tag + " of " + registry.key().location());
                holder.ifPresent(out::add);
            }
        }
        return out;
    }
}
