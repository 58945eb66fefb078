package net.cynelix.block;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LootChestsTest extends Kit {
    BlockPos c;

    @BeforeEach
    void chest() {
        // The pirate table a data pack brings: three diamonds.
        host.server().reloadableRegistries().putLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.parse("onepiece:chests/pirate")),
                new LootTable(List.of(new LootTable.Pool(1, 1, List.of(new LootTable.Entry(Items.DIAMOND, 1, 0, 3, 3))))));
        c = g.offset(2, 0, 0);
        tagged();
    }

    /** The treasure chest as Miss Love Duck's hold sets it: tagged with the pirate table. */
    private void tagged() {
        var tag = LootChests.tag("pirate");
        tag.putString("id", "onepiece:treasure_chest");
        set(c, ModBlocks.TREASURE_CHEST.get());
        level.getBlockEntity(c).loadWithComponents(tag, level.registryAccess());
    }

    /** Opens the chest as the player; the menu slot holding diamonds, or -1. */
    private int open(ServerPlayer p) {
        p.closeContainer();
        touch(p, c);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, p.containerMenu);
        for (int i = 0; i < 27; i++) if (menu.getSlot(i).getItem().is(Items.DIAMOND)) return i;
        return -1;
    }

    @Test
    void eachPlayerLootsTheirOwnRollOfATaggedChest() {
        int slot = open(dev);
        assertEquals(3, dev.containerMenu.getSlot(slot).getItem().getCount());
        dev.containerMenu.quickMoveStack(dev, slot);
        assertEquals(-1, open(dev), "what was taken stays taken");
        assertTrue(((ChestBlockEntity) level.getBlockEntity(c)).isEmpty(), "the chest's own slots are untouched");
        ServerPlayer ann = host.addPlayer("Ann");
        assertNotEquals(-1, open(ann), "another player gets a roll of their own");
    }

    @Test
    void breakingForgetsTheCopiesAndSneakingOrABlockedLidSkipsThem() {
        dev.containerMenu.quickMoveStack(dev, open(dev));
        dev.closeContainer();
        dev.gameMode.destroyBlock(c);
        tagged();
        assertNotEquals(-1, open(dev), "a new chest in the same spot rolls afresh");
        dev.closeContainer();
        dev.setShiftKeyDown(true);
        place(dev, stack(Items.PAPER), c, Direction.UP);
        assertSame(dev.inventoryMenu, dev.containerMenu);
        dev.setShiftKeyDown(false);
        set(c.above(), Blocks.STONE);
        touch(dev, c);
        assertSame(dev.inventoryMenu, dev.containerMenu);
    }
}
