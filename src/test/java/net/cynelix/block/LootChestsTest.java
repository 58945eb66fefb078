package net.cynelix.block;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LootChestsTest {
    OnePieceHost host;
    ServerPlayer dev;
    ServerLevel level;
    BlockPos c;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        level = host.server().overworld();
        // The pirate table a data pack brings: three diamonds.
        host.server().reloadableRegistries().putLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                        ResourceLocation.fromNamespaceAndPath("onepiece", "chests/pirate")),
                new LootTable(List.of(new LootTable.Pool(1, 1, List.of(new LootTable.Entry(Items.DIAMOND, 1, 0, 3, 3))))));
        c = Kit.ground(host).offset(2, 0, 0);
        chest();
    }

    /** The treasure chest as Miss Love Duck's hold sets it: tagged with the pirate table. */
    private void chest() {
        var tag = LootChests.tag("pirate");
        tag.putString("id", "onepiece:treasure_chest");
        Kit.set(level, c, ModBlocks.TREASURE_CHEST.get());
        level.getBlockEntity(c).loadWithComponents(tag, level.registryAccess());
    }

    /** Opens the chest as the player and gives the menu slot holding diamonds, or -1. */
    private int open(ServerPlayer p) {
        p.closeContainer();
        Kit.place(p, ItemStack.EMPTY, c, Direction.UP);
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
        assertTrue(((ChestBlockEntity) level.getBlockEntity(c)).isEmpty(), "the chest's own inventory is untouched");

        ServerPlayer ann = host.addPlayer("Ann");
        ann.teleportTo(dev.getX(), dev.getY(), dev.getZ());
        assertNotEquals(-1, open(ann), "another player gets a roll of their own");
    }

    @Test
    void breakingForgetsTheCopiesAndSneakingOrABlockedLidSkipsThem() {
        dev.containerMenu.quickMoveStack(dev, open(dev));
        dev.closeContainer();
        assertTrue(dev.gameMode.destroyBlock(c));
        chest();
        assertNotEquals(-1, open(dev), "a new chest in the same spot rolls afresh");
        dev.closeContainer();

        dev.setShiftKeyDown(true);
        Kit.place(dev, new ItemStack(Items.PAPER), c, Direction.UP);
        assertSame(dev.inventoryMenu, dev.containerMenu);
        dev.setShiftKeyDown(false);

        Kit.set(level, c.above(), Blocks.STONE);
        Kit.place(dev, ItemStack.EMPTY, c, Direction.UP);
        assertSame(dev.inventoryMenu, dev.containerMenu);
    }
}
