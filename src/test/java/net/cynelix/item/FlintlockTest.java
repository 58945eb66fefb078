package net.cynelix.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.block.Kit;
import net.cynelix.entity.SteelBallEntity;
import net.cynelix.haki.HakiServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FlintlockTest {
    OnePieceHost host;
    ServerPlayer dev;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FLINTLOCK.get()));
        Kit.told(dev);
    }

    /** The client's trigger: a left click with the gun sends Fire. */
    private int fire() {
        Kit.send(dev, new FlintlockItem.Fire());
        return dev.serverLevel().getEntitiesOfClass(SteelBallEntity.class, dev.getBoundingBox().inflate(4)).size();
    }

    @Test
    void firingSpendsOffhandAmmoFirstThenWaitsOutTheReload() {
        dev.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.STEEL_BALL.get()));
        dev.getInventory().setItem(10, new ItemStack(ModItems.STEEL_BALL.get(), 5));
        assertEquals(1, fire());
        assertTrue(dev.getOffhandItem().isEmpty());
        assertEquals(5, dev.getInventory().getItem(10).getCount());

        assertEquals(1, fire(), "still reloading");
        assertEquals(5, dev.getInventory().getItem(10).getCount());
        host.tick(FlintlockItem.COOLDOWN + 1);
        fire();
        assertEquals(4, dev.getInventory().getItem(10).getCount());
    }

    @Test
    void dryClickKnockedOutAndCreative() {
        assertEquals(0, fire());
        assertEquals(List.of("item.onepiece.flintlock.empty"), Kit.told(dev));
        assertTrue(dev.getCooldowns().isOnCooldown(ModItems.FLINTLOCK.get()));
        host.tick(11);

        HakiServer.get(dev).setUnconscious(100);
        assertEquals(0, fire());
        assertTrue(Kit.told(dev).isEmpty(), "an unconscious player cannot pull the trigger");
        HakiServer.get(dev).setUnconscious(0);

        dev.setGameMode(GameType.CREATIVE);
        assertEquals(1, fire(), "creative needs no ammo");
    }
}
