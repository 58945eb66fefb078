// Stand-in for net.neoforged.neoforge.common.CommonHooks of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/** The loader's hooks into the game. */
public final class CommonHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new HashMap<>();

    private CommonHooks() {
    }

    /** The attributes the mods gave their living entity types. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() {
        return Collections.unmodifiableMap(FORGE_ATTRIBUTES);
    }

    /**
     * A loot table rolled: each global loot modifier of the server's data packs, in list order, may change
     * the loot (the context learns the table's id first).
     */
    public static it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> modifyLoot(
            net.minecraft.resources.ResourceLocation lootTableId,
            it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> generatedLoot,
            net.minecraft.world.level.storage.loot.LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        for (net.neoforged.neoforge.common.loot.IGlobalLootModifier mod
                : context.getLevel().getServer().getLootModifierManager().getAllLootMods()) {
            generatedLoot = mod.apply(generatedLoot, context);
        }
        return generatedLoot;
    }

    /** Asks the mods for their entity types' attributes (posted on the mod bus after registration). */
    public static void modifyAttributes(IEventBus modBus) {
        modBus.post(new EntityAttributeCreationEvent(FORGE_ATTRIBUTES));
    }
}
