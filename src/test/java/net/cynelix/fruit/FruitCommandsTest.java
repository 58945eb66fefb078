/*
 * Runs the /fruit commands on a test server and checks each one's reply text and its effect on
 * player data and world fruit state. The commands tested grant a fruit's power, give the fruit
 * item, raise levels, show info, remove fruits, take them and reset world state. Replies come back
 * from host.run as lists of lines. The server is stopped after each test.
 */
package net.cynelix.fruit;

import static net.cynelix.PlayRig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FruitCommandsTest {
    OnePieceHost host;
    ServerPlayer dev;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
    }

    @AfterEach
    void stop() {
        host.server().stopServer();
    }

    FruitWorldData world() {
        // The world-wide record of each fruit's state, such as available, found or eaten, plus the
        // Shanks chest records.
        return FruitWorldData.get(host.server());
    }

    @Test
    void powerGrantsTheLevelAndSyncsIt() {
        clear(dev);
        assertEquals(List.of("Granted Rumble-Rumble Fruit power (level 3) to 1 player(s)"),
                host.run("/fruit power Dev rumble_rumble 3"));
        assertEquals(3, FruitServer.get(dev).rawLevel(DevilFruit.RUMBLE_RUMBLE));
        FruitNetwork.Sync sync = sent(dev, FruitNetwork.Sync.class).getLast();
        // The sync packet carries the granted level under fruits → rumble_rumble → level.
        assertEquals(3, sync.data().getCompound("fruits").getCompound("rumble_rumble").getInt("level"));
        host.run("/fruit power Dev flame_flame");
        assertEquals(1, FruitServer.get(dev).rawLevel(DevilFruit.FLAME_FLAME));
        // An unrecognised name and "all" both get the same reply, so power grants one named fruit
        // at a time.
        assertEquals(List.of("Unknown Devil Fruit"), host.run("/fruit power Dev mera"));
        assertEquals(List.of("Unknown Devil Fruit"), host.run("/fruit power Dev all"), "power takes one fruit");
    }

    @Test
    void giveFillsTheInventoryThenDropsAtTheFeet() {
        host.run("/fruit give Dev ope_ope");
        assertTrue(dev.getInventory().contains(new ItemStack(FruitItems.OPE_OPE_FRUIT.get())));
        // Every empty main inventory slot is filled with heart cubes, so the next fruit cannot fit
        // and must drop as one item entity within 3 blocks of Dev.
        for (int i = 0; i < dev.getInventory().items.size(); i++)
            if (dev.getInventory().items.get(i).isEmpty()) dev.getInventory().items.set(i, new ItemStack(FruitItems.HEART_CUBE.get()));
        host.run("/fruit give Dev flame_flame");
        assertEquals(1, dev.serverLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                dev.getBoundingBox().inflate(3), e -> e.getItem().is(FruitItems.FLAME_FLAME_FRUIT.get())).size());
    }

    @Test
    void selfCommandsActOnEatenFruitsOrFailWithoutOne() {
        assertEquals(List.of("You haven't eaten a Devil Fruit (name one to grant it)"), host.run("/fruit levelup"));
        // Naming a fruit grants it to the caller at that level; levelup with no name then raises
        // each eaten fruit by one, 7 → 8 and 2 → 3.
        host.run("/fruit level 7 gum_gum");
        host.run("/fruit power Dev ope_ope 2");
        assertEquals(List.of("Gum-Gum Fruit is now level 8", "Op-Op Fruit is now level 3"),
                host.run("/fruit levelup"));
        // At level 100, levelup leaves the level at 100 and info shows mastery as max.
        host.run("/fruit level 100 ope_ope");
        host.run("/fruit levelup ope_ope");
        List<String> info = host.run("/fruit info");
        assertTrue(info.contains("  Gum-Gum Fruit level 8 (mastery 0/5120)"), info.toString());
        assertTrue(info.contains("  Op-Op Fruit level 100 (mastery max)"), info.toString());
        host.run("/fruit remove gum_gum");
        assertEquals(List.of(DevilFruit.OPE_OPE), FruitServer.get(dev).fruits());
        // remove with no name clears every fruit, and info then lists none.
        host.run("/fruit remove");
        assertTrue(host.run("/fruit info").contains("  none"));
    }

    @Test
    void takeAndResetMakeFruitsFindableAgain() {
        ServerPlayer other = other(host, "Luffy");
        // Both players get Gum-Gum at level 5, the fruit is marked eaten and Luffy gets a Shanks
        // chest marked rolled.
        host.run("/fruit power @a gum_gum 5");
        world().setState(DevilFruit.GUM_GUM, FruitWorldData.State.EATEN);
        world().newShanksChest(other.getUUID()).rolled = true;
        // Taking all of Luffy's fruits leaves Dev's Gum-Gum alone. It makes the fruit available
        // again and un-rolls Luffy's chest.
        host.run("/fruit take Luffy all");
        assertFalse(FruitServer.get(other).hasAny());
        assertTrue(FruitServer.get(dev).has(DevilFruit.GUM_GUM));
        assertEquals(FruitWorldData.State.AVAILABLE, world().state(DevilFruit.GUM_GUM));
        assertFalse(world().shanksChest(other.getUUID()).rolled, "losing the Gum-Gum re-rolls Shanks' chests");

        world().setState(DevilFruit.REVIVE_REVIVE, FruitWorldData.State.FOUND);
        assertTrue(host.run("/fruit info").contains("  World: Revive-Revive Fruit has turned up (in a chest, dropped, or someone's pockets)"));
        // reset puts a found fruit back to available.
        host.run("/fruit reset revive_revive");
        assertEquals(FruitWorldData.State.AVAILABLE, world().state(DevilFruit.REVIVE_REVIVE));
    }

    @Test
    void onlyOperatorsMayUseTheCommand() {
        host.server().getPlayerList().deop(dev.getGameProfile());
        // Dev, no longer an operator, runs the command and gains nothing.
        host.run("/fruit power Dev gum_gum");
        assertFalse(FruitServer.get(dev).hasAny());
    }
}
