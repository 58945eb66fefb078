/*
 * Checks how a fruit user's body takes damage on a test server. Dev is hit by damage sources, and
 * by Luffy, who stands two blocks ahead facing him. Rubber, lightning and flame bodies each ignore
 * some kinds of harm and let others through. Some also hit back, and Armament haki or a held blade
 * can break through. The same tests cover Kyokaen's wall, Shinzo Massage and the Amaru form. The
 * server is stopped after each test.
 */
package net.cynelix.fruit;

import static net.cynelix.PlayRig.*;
import static org.junit.jupiter.api.Assertions.*;

import example.OnePieceHost;
import net.cynelix.haki.HakiServer;
import net.cynelix.haki.HakiType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FruitDefenceTest {
    OnePieceHost host;
    ServerPlayer dev;
    ServerPlayer luffy;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        luffy = host.addPlayer("Luffy");
        dev.teleportTo(0.5, -59, 0.5);
        dev.setYRot(0);
        luffy.teleportTo(0.5, -59, 2.5);
        // Yaw 180 turns Luffy toward -z, to face Dev.
        luffy.setYRot(180);
    }

    @AfterEach
    void stop() {
        host.server().stopServer();
    }

    /** Luffy strikes Dev with what he holds; Dev's hurt cooldown is over first. */
    boolean luffyStrikes() {
        dev.invulnerableTime = 0;
        float before = dev.getHealth();
        luffy.attack(dev);
        // The blow counts as landed only if Dev's health actually fell.
        return dev.getHealth() < before;
    }

    boolean takes(DamageSource source) {
        // Clears the hurt cooldown so hurt's boolean reflects the body's defence, not a recent
        // hit.
        dev.invulnerableTime = 0;
        return dev.hurt(source, 2.0F);
    }

    @Test
    void rubberShrugsOffFallsFistsAndLightningButNotBladesOrArmament() {
        host.run("/fruit power Dev gum_gum");
        assertFalse(takes(dev.damageSources().fall()));
        assertFalse(takes(dev.damageSources().lightningBolt()));
        assertFalse(luffyStrikes(), "a bare fist bounces off");
        host.run("/fruit power Luffy rumble_rumble 5");
        luffy.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // Luffy's Rumble move does no damage to a rubber Dev, even with a sword in hand.
        send(luffy, new FruitNetwork.UseAbility(0));
        assertEquals(20.0F, dev.getHealth(), "Rumble's lightning cannot hurt rubber, sword in hand or not");
        assertTrue(luffyStrikes(), "a blade cuts");
        luffy.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        HakiServer.get(luffy).setActive(HakiType.ARMAMENT, true);
        assertTrue(luffyStrikes(), "Armament gets through");
        // A generic kill still gets through rubber.
        assertTrue(takes(dev.damageSources().genericKill()));
    }

    @Test
    void rumbleBodyLetsBlowsPassAndShocksTheStriker() {
        host.run("/fruit power Dev rumble_rumble 5");
        assertFalse(takes(dev.damageSources().lightningBolt()));
        assertFalse(luffyStrikes());
        // A blow that passes through a lightning body shocks the striker for 4 and slows him.
        assertEquals(20.0F - 4.0F, luffy.getHealth(), 1e-4, "the counter-shock");
        assertTrue(luffy.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(takes(dev.damageSources().generic()), "damage with no one behind it is not passed through");
        host.run("/fruit power Luffy gum_gum");
        assertTrue(luffyStrikes(), "a Gum-Gum fist is rubber, not a conductor");
    }

    @Test
    void flameBodyIgnoresFireButNotLavaAndBurnsTheStriker() {
        host.run("/fruit power Dev flame_flame 10");
        assertFalse(takes(dev.damageSources().inFire()));
        assertTrue(takes(dev.damageSources().lava()));
        assertFalse(luffyStrikes());
        // At level 10 a flame body burns the striker for 5 and sets him alight.
        assertEquals(20.0F - 5.0F, luffy.getHealth(), 1e-4);
        assertTrue(luffy.isOnFire());
        // Dev is set alight, but after one tick he is no longer burning.
        dev.igniteForSeconds(5);
        host.tick(1);
        assertFalse(dev.isOnFire(), "the flame user does not burn");
        HakiServer.get(luffy).setActive(HakiType.ARMAMENT, true);
        assertTrue(luffyStrikes());
    }

    @Test
    void kyokaensWallStopsFrontalBlowsButGoesWithItsBody() {
        host.run("/fruit power Dev flame_flame 10");
        HakiServer.get(luffy).setActive(HakiType.ARMAMENT, true);
        dev.tickCount = 72_000; // an hour into the game
        send(dev, new FruitNetwork.SetSlot(1, Ability.KYOKAEN.ordinal()));
        send(dev, new FruitNetwork.UseAbility(1));
        assertFalse(luffyStrikes(), "the wall stands between them");
        // Dev leaves and comes back: a new body, whose own tick count starts again at zero.
        dev = host.server().getPlayerList().respawn(dev, true, Entity.RemovalReason.CHANGED_DIMENSION);
        dev.teleportTo(0.5, -59, 0.5);
        dev.setYRot(0);
        assertTrue(luffyStrikes(), "the wall went with the old body");
    }

    @Test
    void shinzoMassageCancelsOneDeathThenCoolsDown() {
        host.run("/fruit power Dev rumble_rumble 5");
        // A lethal 100-damage hit leaves Dev alive at 6 health with regeneration, and starts a
        // 24000-tick cooldown. A second lethal hit kills him.
        dev.hurt(dev.damageSources().generic(), 100);
        assertTrue(dev.isAlive());
        assertEquals(6.0F, dev.getHealth());
        assertTrue(dev.hasEffect(MobEffects.REGENERATION));
        assertEquals(24000, FruitServer.get(dev).cooldown(Ability.SHINZO_MASSAGE));
        // The hurt cooldown is cleared so the second hit is not ignored.
        dev.invulnerableTime = 0;
        dev.hurt(dev.damageSources().generic(), 100);
        assertTrue(dev.isDeadOrDying());
    }

    @Test
    void amaruAddsToBlowsButNotToItsOwnLightning() {
        host.run("/fruit power Dev rumble_rumble 10");
        send(dev, new FruitNetwork.SetSlot(1, Ability.AMARU.ordinal()));
        send(dev, new FruitNetwork.UseAbility(1));
        assertEquals(Ability.AMARU, FruitServer.get(dev).gear());
        assertEquals(2.0, dev.getAttributeValue(Attributes.SCALE), 1e-9);
        dev.attack(luffy);
        // In Amaru a punch does the attack damage plus 3 more and sets Luffy alight.
        assertEquals(20.0F - (float) dev.getAttributeValue(Attributes.ATTACK_DAMAGE) - 3.0F, luffy.getHealth(), 1e-4);
        assertTrue(luffy.isOnFire());
        luffy.setHealth(20.0F);
        // Health is reset and the hurt cooldown cleared so Vari's hit counts.
        luffy.invulnerableTime = 0;
        send(dev, new FruitNetwork.UseAbility(0));
        // At level 10 in Amaru, Vari does (4 + 6) × 1.6 = 16, leaving Luffy at 4.
        assertEquals(20.0F - (4.0F + 6.0F) * 1.6F, luffy.getHealth(), 1e-4, "Vari at level 10 in Amaru");
    }
}
