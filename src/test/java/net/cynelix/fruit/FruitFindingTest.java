/*
 * Checks how devil fruits are eaten and found on a server host. Eating grants a power, uses up the
 * held fruit and marks the fruit EATEN in FruitWorldData. A second fruit kills unless two
 * gamerules allow it. Chest loot and the Shanks chest mark fruits FOUND, and a discarded FOUND
 * fruit goes back to AVAILABLE. Each test gets a fresh host from start(), which stop() shuts down,
 * and world() reads the server-wide fruit states the assertions compare against. The eat() and
 * rightClick() helpers drive item use through the player's gameMode, then tick the host or leave
 * the opened menu for the test to read.
 */
package net.cynelix.fruit;

import static net.cynelix.PlayRig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import example.OnePieceHost;
import net.cynelix.block.ModBlocks;
import net.cynelix.worldgen.DawnIsland;
import net.cynelix.worldgen.DawnIslandFeature;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FruitFindingTest {
    OnePieceHost host;
    ServerPlayer dev;

    @BeforeEach
    void start() {
        // A new host per test means a new server, so fruit states set by one test do not carry
        // into the next.
        host = OnePieceHost.start();
        dev = host.player();
    }

    @AfterEach
    void stop() {
        host.server().stopServer();
    }

    FruitWorldData world() {
        // Fruit states belong to a server, so this looks them up on the host's current server each
        // time. After the shanks chest test swaps the host, it follows the new one.
        return FruitWorldData.get(host.server());
    }

    /** The player bites into the fruit in the main hand and chews until it is eaten. */
    void eat(ServerPlayer p, DevilFruit fruit) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FruitItems.item(fruit)));
        p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        // Forty ticks of play let the eating finish before the caller reads the result.
        host.tick(40);
    }

    @Test
    void eatingAFruitGivesItsPowerAndUsesItUp() {
        // Clearing first leaves only the messages and payloads sent by eating for told() and
        // sent() to read.
        clear(dev);
        eat(dev, DevilFruit.FLAME_FLAME);
        // A first fruit starts at raw level 1.
        assertEquals(1, FruitServer.get(dev).rawLevel(DevilFruit.FLAME_FLAME));
        assertTrue(dev.getMainHandItem().isEmpty());
        assertEquals(FruitWorldData.State.EATEN, world().state(DevilFruit.FLAME_FLAME));
        List<String> told = told(dev);
        assertTrue(told.contains("You ate the Flame-Flame Fruit!") && told.contains("Use the ability keys to use your new powers"), told.toString());
        // The latest Sync payload sent to Dev must list the fruit under its lowercase key in the
        // fruits compound.
        assertTrue(sent(dev, FruitNetwork.Sync.class).getLast().data().getCompound("fruits").contains("flame_flame"));
    }

    @Test
    void aSecondFruitKillsEvenInCreativeUnlessTheRulesAllowSeveral() {
        // Dev already holds Gum-Gum, so Ope-Ope is a second fruit, and creative mode does not save
        // him from dying of it.
        host.run("/fruit power Dev gum_gum");
        dev.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        eat(dev, DevilFruit.OPE_OPE);
        assertTrue(dev.isDeadOrDying());
        assertFalse(FruitServer.get(dev).has(DevilFruit.OPE_OPE));

        ServerPlayer luffy = other(host, "Luffy");
        host.run("/fruit power Luffy gum_gum");
        // With both rules on, Luffy survives a second fruit, and the fruit he ate stays AVAILABLE
        // for others.
        host.run("/gamerule devilFruitMultiple true");
        host.run("/gamerule devilFruitRepeats true");
        eat(luffy, DevilFruit.OPE_OPE);
        assertTrue(luffy.isAlive());
        // Fruits are listed in the order they were gained.
        assertEquals(List.of(DevilFruit.GUM_GUM, DevilFruit.OPE_OPE), FruitServer.get(luffy).fruits());
        assertEquals(FruitWorldData.State.AVAILABLE, world().state(DevilFruit.OPE_OPE), "repeats keep fruits findable");
    }

    ItemStack fruitIn(List<ItemStack> loot) {
        // Returns the first devil fruit stack in a roll, or null when the roll holds none.
        return loot.stream().filter(s -> s.getItem() instanceof DevilFruitItem).findFirst().orElse(null);
    }

    @Test
    void chestLootTurnsUpEachLootFruitOnceAndMarksItFound() {
        ServerLevel level = dev.serverLevel();
        // A chest table whose only entry is gold ingot, so any fruit in a roll was added on top of
        // the table's own loot.
        LootTable table = new LootTable(List.of(new LootTable.Pool(1, 1, List.of(new LootTable.Entry(Items.GOLD_INGOT, 1, 0, 1, 1)))));
        var registries = host.server().reloadableRegistries();
        registries.putLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse("chests/buried_treasure")), table);
        // The zombie table reuses the same pools under an entity key and is rolled directly. It
        // must never yield a fruit.
        LootTable mobs = new LootTable(table.pools());
        registries.putLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse("entities/zombie")), mobs);
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.ZERO)
                .create(LootContextParamSets.CHEST);

        Set<DevilFruit> found = EnumSet.noneOf(DevilFruit.class);
        // The final set check expects all four loot fruits to have turned up within these 2000
        // rolls.
        for (int i = 0; i < 2000; i++) {
            assertNull(fruitIn(mobs.getRandomItems(params, 0L)), "only chest tables hold fruits");
            // The chest table is fetched from the registries under its key on every roll.
            List<ItemStack> loot = registries.getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.parse("chests/buried_treasure"))).getRandomItems(params, 0L);
            // The table's own gold ingot comes first, and a fruit only ever comes after it.
            assertTrue(loot.getFirst().is(Items.GOLD_INGOT));
            ItemStack fruit = fruitIn(loot);
            if (fruit != null) {
                DevilFruit f = ((DevilFruitItem) fruit.getItem()).fruit();
                // EnumSet.add returns false for a fruit already in the set, so a second appearance
                // of the same fruit fails here.
                assertTrue(found.add(f), "a found fruit turns up once: " + f);
                assertEquals(FruitWorldData.State.FOUND, world().state(f));
            }
        }
        // Only these four fruits come from chest loot, and Gum-Gum stays AVAILABLE throughout.
        assertEquals(EnumSet.of(DevilFruit.RUMBLE_RUMBLE, DevilFruit.REVIVE_REVIVE, DevilFruit.FLAME_FLAME, DevilFruit.OPE_OPE), found);
        assertEquals(FruitWorldData.State.AVAILABLE, world().state(DevilFruit.GUM_GUM));
    }

    @Test
    void aDestroyedFoundFruitCanBeFoundAgainButAnEatenOneCannot() {
        // The states are set directly, so the test needs no loot rolls to reach them.
        world().setState(DevilFruit.RUMBLE_RUMBLE, FruitWorldData.State.FOUND);
        world().setState(DevilFruit.REVIVE_REVIVE, FruitWorldData.State.EATEN);
        for (DevilFruit f : List.of(DevilFruit.RUMBLE_RUMBLE, DevilFruit.REVIVE_REVIVE)) {
            ItemEntity item = new ItemEntity(dev.level(), 0.5, -59, 3.5, new ItemStack(FruitItems.item(f)));
            dev.level().addFreshEntity(item);
            // Discarding the entity removes the fruit from the world. A FOUND fruit goes back to
            // AVAILABLE, while an EATEN one stays EATEN.
            item.discard();
        }
        assertEquals(FruitWorldData.State.AVAILABLE, world().state(DevilFruit.RUMBLE_RUMBLE));
        assertEquals(FruitWorldData.State.EATEN, world().state(DevilFruit.REVIVE_REVIVE));
    }

    /**
     * The level rightClick works in. Only the shanks chest test sets it, so rightClick must not be
     * called before that.
     */
    ServerLevel bluesLevel;

    void rightClick(ServerPlayer p, BlockPos pos) {
        // Puts the player two blocks south of the block's centre, at the block's height, then
        // clicks the block's top face.
        p.teleportTo(bluesLevel, pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, Set.of(), 0, 0);
        p.gameMode.useItemOn(p, bluesLevel, p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void shanksChestGivesEachPlayerTheirOwnSavedTreasure() {
        // The server from start() is stopped and replaced by one started on the generated world,
        // where the chest stands. stop() later shuts down this replacement.
        host.server().stopServer();
        host = OnePieceHost.startOnePieceWorld();
        dev = host.player();
        bluesLevel = host.server().overworld();
        // The chest that Party's Bar was generated with.
        BlockPos pos = DawnIslandFeature.shanksChest(DawnIsland.forLevel(bluesLevel));
        assertTrue(bluesLevel.getBlockState(pos).is(ModBlocks.TREASURE_CHEST.get()));
        // Even with gumGumChance at 0, Dev's first opening puts the Gum-Gum in slot 13 and marks
        // it FOUND.
        host.run("/gamerule gumGumChance 0");
        rightClick(dev, pos);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, dev.containerMenu);
        // Each player's chest contents are saved under their UUID. rolled shows that Dev's
        // contents have been generated.
        var mine = world().shanksChest(dev.getUUID());
        assertTrue(mine.rolled);
        assertTrue(menu.getContainer().getItem(13).is(FruitItems.GUM_GUM_FRUIT.get()));
        assertEquals(FruitWorldData.State.FOUND, world().state(DevilFruit.GUM_GUM));
        long treasures = mine.items.stream().filter(s -> !s.isEmpty()).count();
        // Counts the non-empty stacks, fruit included. Five to eight treasures plus the fruit give
        // 6 to 9.
        assertTrue(treasures >= 6 && treasures <= 9, "5-8 treasures and the fruit: " + treasures);

        menu.getContainer().setItem(13, ItemStack.EMPTY);
        // Changes made through the menu reach the saved list directly.
        assertTrue(mine.items.get(13).isEmpty(), "taking from the box is saved");
        dev.closeContainer();

        ServerPlayer luffy = other(host, "Luffy");
        rightClick(luffy, pos);
        var theirs = world().shanksChest(luffy.getUUID());
        // Luffy gets a record of his own, but the Gum-Gum, already FOUND by Dev, is not rolled
        // into it.
        assertNotSame(mine, theirs);
        assertTrue(theirs.items.get(13).isEmpty(), "the Gum-Gum is found already");
        // Reopening shows Dev his saved contents, with slot 13 still empty after he took the
        // fruit.
        rightClick(dev, pos);
        assertTrue(((ChestMenu) dev.containerMenu).getContainer().getItem(13).isEmpty());
    }
}
