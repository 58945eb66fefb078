/*
 * Registers a Devil Fruit item for each fruit, a heart cube item and the devil_fruit chest loot
 * modifier codec under the "onepiece" namespace, using two deferred registers. The static fields
 * only describe the entries. register must attach both registers to the mod event bus, and get on
 * an entry works only after registration has run. item maps a DevilFruit to its registered item,
 * which FruitLootModifier uses when it adds a found fruit.
 */
package net.cynelix.fruit;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The Devil Fruit items, one per fruit. */
public final class FruitItems {
    /**
     * A static holder that is never instantiated.
     */
    private FruitItems() {
    }

    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("onepiece");


    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "onepiece");

    /** One per fruit. */
    public static final DeferredItem<DevilFruitItem> GUM_GUM_FRUIT =
            ITEMS.register("gum_gum_fruit",
                    () -> new DevilFruitItem(DevilFruit.GUM_GUM));
    public static final DeferredItem<DevilFruitItem> RUMBLE_RUMBLE_FRUIT =
            ITEMS.register("rumble_rumble_fruit",
                    () -> new DevilFruitItem(DevilFruit.RUMBLE_RUMBLE));
    public static final DeferredItem<DevilFruitItem> REVIVE_REVIVE_FRUIT =
            ITEMS.register("revive_revive_fruit",
                    () -> new DevilFruitItem(DevilFruit.REVIVE_REVIVE));
    public static final DeferredItem<DevilFruitItem> FLAME_FLAME_FRUIT =
            ITEMS.register("flame_flame_fruit",
                    () -> new DevilFruitItem(DevilFruit.FLAME_FLAME));
    public static final DeferredItem<DevilFruitItem> OPE_OPE_FRUIT =
            ITEMS.register("ope_ope_fruit",
                    () -> new DevilFruitItem(DevilFruit.OPE_OPE));

    /**
     * stacksTo(1) keeps each heart cube in its own inventory slot.
     */
    public static final DeferredItem<HeartCubeItem> HEART_CUBE =
            ITEMS.register("heart_cube",
                    () -> new HeartCubeItem(new Item.Properties().stacksTo(1)));

    /** Chest loot modifier that can add a Devil Fruit. */
    public static final Supplier<MapCodec<FruitLootModifier>> DEVIL_FRUIT_LOOT =
            LOOT_MODIFIERS.register("devil_fruit", () -> FruitLootModifier.CODEC);

    /** The item for the given fruit. */
    public static Item item(DevilFruit fruit) {
        // The switch has no default, so adding a DevilFruit constant without a case here stops the
        // build.
        return switch (fruit) {
            case GUM_GUM -> GUM_GUM_FRUIT.get();
            case RUMBLE_RUMBLE -> RUMBLE_RUMBLE_FRUIT.get();
            case REVIVE_REVIVE -> REVIVE_REVIVE_FRUIT.get();
            case FLAME_FLAME -> FLAME_FLAME_FRUIT.get();
            case OPE_OPE -> OPE_OPE_FRUIT.get();
        };
    }


    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);

        // Without this call the devil_fruit codec is never registered, so loot modifier data that
        // names it cannot load.
        LOOT_MODIFIERS.register(modEventBus);
    }
}
