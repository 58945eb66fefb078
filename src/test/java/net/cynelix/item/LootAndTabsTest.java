package net.cynelix.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.block.Kit;
import net.cynelix.block.ModBlocks;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LootAndTabsTest {
    OnePieceHost host;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
    }

    private boolean has(List<ItemStack> loot, net.minecraft.world.item.Item item) {
        return loot.stream().anyMatch(s -> s.is(item));
    }

    @Test
    void chestItemModifierAddsToChestsAtItsChances() {
        Kit.lootModifier(host, "onepiece:steel_in_chests", """
                {"type": "onepiece:chest_item", "conditions": [], "item": "onepiece:steel_ingot",
                 "chance": 1.0, "treasure_chance": 0.0}""");
        assertTrue(has(Kit.roll(host, "minecraft:chests/simple_dungeon"), ModItems.STEEL_INGOT.get()));
        assertFalse(has(Kit.roll(host, "minecraft:chests/buried_treasure"), ModItems.STEEL_INGOT.get()));
        assertFalse(has(Kit.roll(host, "minecraft:entities/zombie"), ModItems.STEEL_INGOT.get()));
    }

    @Test
    void skillfulBladeModifierAddsASkillfulMeitoToTreasure() {
        Kit.lootModifier(host, "onepiece:blades", """
                {"type": "onepiece:skillful_blade", "conditions": [], "chance": 0.0, "treasure_chance": 1.0}""");
        var blades = Kit.roll(host, "minecraft:chests/shipwreck_treasure").stream()
                .filter(s -> s.getItem() instanceof MeitoItem).toList();
        assertEquals(1, blades.size());
        assertEquals(Meito.Grade.SKILLFUL, ((MeitoItem) blades.get(0).getItem()).meito().grade);
        assertTrue(Kit.roll(host, "minecraft:chests/village_house").stream().noneMatch(s -> s.getItem() instanceof MeitoItem));
    }

    @Test
    void creativeTabsListTheirItemsOnce() {
        var params = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true,
                host.server().registryAccess());
        for (String id : List.of("fruits", "weapons", "ships", "decor", "materials", "functional", "utilities", "eggs")) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("onepiece", id));
            assertNotNull(tab, id);
            // The game refuses a tab that lists the same stack twice.
            assertDoesNotThrow(() -> tab.buildContents(params), id);
            assertFalse(tab.getDisplayItems().isEmpty(), id);
        }
        var decor = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("onepiece", "decor"));
        assertTrue(decor.contains(new ItemStack(ModBlocks.BAR_STOOL_ITEMS.get(15).get())));
    }
}
