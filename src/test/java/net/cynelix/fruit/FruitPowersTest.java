/*
 * Drives the Revive-Revive and Ope-Ope powers on a server host with two players, Dev and Luffy,
 * placed three blocks apart. Abilities are fired by sending FruitNetwork payloads from Dev, and
 * the results are read from Dev's FruitData, from entity state and from the messages each player
 * was told. The Revive-Revive tests kill Dev to raise a ghost and its BodyEntity. The ghost state
 * then ends either when Dev reaches the body or when another player destroys it. The Ope-Ope tests
 * open the Room first and then use Shambles, Mes or Perennial Youth inside it.
 */
package net.cynelix.fruit;

import static net.cynelix.PlayRig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.entity.BodyEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Revive-Revive and Ope-Ope: the ghost and its body, the soul walk, the Room and its operations. */
class FruitPowersTest {
    OnePieceHost host;
    ServerPlayer dev;
    ServerPlayer luffy;
    /**
     * Dev's fruit record is fetched once in start() and read by every test as state changes.
     */
    FruitData data;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        data = FruitServer.get(dev);
        luffy = host.addPlayer("Luffy");
        // At yaw 0 Dev faces +Z, straight at Luffy three blocks away, who is the one Shambles and
        // Mes reach below.
        dev.teleportTo(6.5, -59, 6.5);
        dev.setYRot(0);
        luffy.teleportTo(6.5, -59, 9.5);
    }

    @AfterEach
    void stop() {
        host.server().stopServer();
    }

    void use(int slot) {
        // Sends a UseAbility payload from Dev for the given bar slot.
        send(dev, new FruitNetwork.UseAbility(slot));
    }

    BodyEntity body() {
        // Searches a 64-block box around Dev and returns the first body found, or null when none
        // is in reach.
        List<BodyEntity> bodies = dev.serverLevel().getEntitiesOfClass(BodyEntity.class, dev.getBoundingBox().inflate(64), b -> true);
        return bodies.isEmpty() ? null : bodies.getFirst();
    }

    /** Dev dies with the Revive-Revive fruit and wakes as a ghost at the spawn, the corpse left behind. */
    BodyEntity dieAsGhost() {
        host.run("/fruit power Dev revive_revive");
        // The 100 damage kills Dev from full health. With Revive-Revive he comes back alive as a
        // ghost.
        dev.hurt(dev.damageSources().generic(), 100);
        BodyEntity corpse = body();
        assertNotNull(corpse);
        // Mode 0 is the corpse left by death; a soul projection's body is mode 1.
        assertEquals(0, corpse.mode());
        assertEquals(dev.getUUID(), corpse.owner());
        return corpse;
    }

    @Test
    void aGhostComesBackByReachingItsCorpse() {
        clear(dev);
        BodyEntity corpse = dieAsGhost();
        assertTrue(dev.isAlive());
        assertTrue(data.ghost());
        // The corpse stays where Dev died, at x 6.5.
        assertEquals(6.5, corpse.getX(), 1e-9);
        assertTrue(dev.distanceTo(corpse) > 5, "the ghost wakes at the spawn");
        assertTrue(dev.hasEffect(MobEffects.INVISIBILITY));
        assertTrue(told(dev).contains("You are a ghost: reach your body to come back"));
        // hurt returns false when no damage is dealt.
        assertFalse(dev.hurt(dev.damageSources().generic(), 5), "ghosts take no harm");
        dev.attack(luffy);
        // Luffy keeps his full 20 health.
        assertEquals(20.0F, luffy.getHealth(), "ghosts cannot strike the living");

        // Half a block from the corpse is close enough, and one tick later Dev is back in his
        // body.
        dev.teleportTo(corpse.getX() + 0.5, corpse.getY(), corpse.getZ());
        host.tick(1);
        assertTrue(data.revived());
        // Reaching the body leaves decay at 0. A destroyed corpse leaves 3 instead.
        assertEquals(0, data.decay());
        assertTrue(corpse.isRemoved());
        assertFalse(dev.hasEffect(MobEffects.INVISIBILITY));
        assertTrue(told(dev).contains("You are back in your body"));
    }

    @Test
    void aDestroyedCorpseBringsItsGhostBackAsBones() {
        BodyEntity corpse = dieAsGhost();
        // Luffy destroying the corpse ends the ghost state at once, with decay 3.
        luffy.attack(corpse);
        assertTrue(corpse.isRemoved());
        assertTrue(data.revived());
        assertEquals(3, data.decay());
        // Clearing the invulnerability ticks means the drowning hit is refused by the bones rule,
        // not by recent-damage immunity.
        dev.invulnerableTime = 0;
        assertFalse(dev.hurt(dev.damageSources().drown(), 2), "bones do not drown");
        // After 20 ticks the light-body jump modifier is in place with amount 0.12.
        host.tick(20);
        assertEquals(0.12, dev.getAttribute(Attributes.JUMP_STRENGTH).getModifier(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "light_body_jump")).amount(), 1e-9);
    }

    @Test
    void bonesDrinkMilkToHealAndRegenerate() {
        // Dev comes back as bones from a destroyed corpse before drinking.
        luffy.attack(dieAsGhost());
        dev.setHealth(6);
        dev.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MILK_BUCKET));
        // Clearing after the setup leaves told() holding only the messages from drinking.
        clear(dev);
        dev.gameMode.useItem(dev, dev.level(), dev.getMainHandItem(), InteractionHand.MAIN_HAND);
        // Drinking milk finishes on its 32nd tick, so after 31 ticks the weakness and the missing
        // heal are both still in place.
        host.tick(31);
        assertTrue(dev.hasEffect(MobEffects.WEAKNESS), "still drinking");
        float before = dev.getHealth();
        host.tick(1);
        assertFalse(dev.hasEffect(MobEffects.WEAKNESS), "milk clears effects");
        // Finishing the drink adds 8 health to the value read one tick earlier.
        assertEquals(before + 8, dev.getHealth(), 1e-4);
        assertTrue(dev.getMainHandItem().is(Items.BUCKET));
        assertTrue(told(dev).contains("The milk heals you"));
        host.tick(1);
        // Regeneration is applied one tick after the drink, at amplifier 1.
        assertEquals(1, dev.getEffect(MobEffects.REGENERATION).getAmplifier());
    }

    @Test
    void soulProjectionLeavesABodyThatFeelsItsBlows() {
        host.run("/fruit power Dev revive_revive");
        data.setRevive(2, 0, null);
        // Filling the empty bar slots puts Soul Projection in slot 0.
        data.fillEmptySlots();
        assertEquals(Ability.SOUL_PROJECTION, data.slot(0));
        use(0);
        // Leaving the body switches Dev to spectator mode and leaves a body in mode 1.
        assertEquals(GameType.SPECTATOR, dev.gameMode.getGameModeForPlayer());
        BodyEntity projection = body();
        assertEquals(1, projection.mode());
        // Moving the soul 24 blocks away makes the snap back visible in Dev's x, which returns to
        // the body's 6.5.
        dev.teleportTo(30.5, -59, 6.5);
        luffy.attack(projection);
        assertNull(data.gear(), "the soul snaps back");
        assertEquals(GameType.SURVIVAL, dev.gameMode.getGameModeForPlayer());
        assertEquals(6.5, dev.getX(), 1e-9);
        // Dev started at full health, so any lower value is the blow passed on from the body.
        assertTrue(dev.getHealth() < 20.0F, "and feels the blow");
        assertTrue(projection.isRemoved());
    }

    @Test
    void shamblesSwapsPlacesOnlyInsideTheRoom() {
        host.run("/fruit power Dev ope_ope");
        // The first use of slot 0 opens the Room, which replaces the bar with Shambles in slot 0
        // and Room in slot 1.
        use(0);
        assertEquals(Ability.ROOM, data.gear());
        assertArrayEquals(new Ability[] {Ability.SHAMBLES, Ability.ROOM}, data.bar());
        // Shambles swaps Dev at z 6.5 with Luffy at z 9.5.
        use(0);
        assertEquals(9.5, dev.getZ(), 1e-9);
        assertEquals(6.5, luffy.getZ(), 1e-9);
        // Resetting the cooldown means the next refusal comes from the Room's edge, not from
        // Shambles still cooling down.
        data.setCooldown(Ability.SHAMBLES, 0);
        dev.teleportTo(6.5, -59, 40.5);
        clear(dev);
        use(0);
        assertEquals(List.of("That is outside your Room"), told(dev));
        // Slot 1 now holds Room, and using it closes the Room and starts its full cooldown.
        use(1);
        assertNull(data.gear());
        assertEquals(Ability.ROOM.cooldown(), data.cooldown(Ability.ROOM));
    }

    @Test
    void mesTakesAHeartThatIsSqueezedFromAfar() {
        host.run("/fruit power Dev ope_ope 5");
        use(0);
        send(dev, new FruitNetwork.SetSlot(3, Ability.MES.ordinal()));
        use(0);
        assertTrue(told(luffy).contains("Dev took your heart"), told(luffy).toString());
        int slot = 0;
        while (slot < 35 && !dev.getInventory().getItem(slot).is(FruitItems.HEART_CUBE.get())) slot++;
        net.minecraft.world.item.ItemStack cube = dev.getInventory().getItem(slot);
        // The cube records Luffy's UUID as the heart it holds.
        assertEquals(luffy.getUUID(), HeartCubeItem.heart(cube));
        host.tick(20);
        assertTrue(luffy.hasEffect(MobEffects.WEAKNESS), "a missing heart weakens");
        // Squeezing the cube from 200 blocks away still reaches Luffy.
        dev.teleportTo(200.5, -59, 6.5);
        dev.getInventory().selected = slot;
        dev.gameMode.useItem(dev, dev.level(), cube, InteractionHand.MAIN_HAND);
        assertTrue(cube.isEmpty());
        assertTrue(luffy.isDeadOrDying(), "twenty points of surgery");
    }

    @Test
    void perennialYouthIsConfirmedOnTheSamePlayerAndCostsTheGiverTheirFruit() {
        host.run("/fruit power Dev ope_ope 10");
        use(0);
        send(dev, new FruitNetwork.SetSlot(3, Ability.PERENNIAL_YOUTH.ordinal()));
        clear(dev);
        use(0);
        // The first use only asks for confirmation, naming the target, and sets no cooldown.
        assertEquals(List.of("Use it again to give Luffy perennial youth, at the cost of your life"), told(dev));
        assertEquals(0, data.cooldown(Ability.PERENNIAL_YOUTH), "a pending gift costs no cooldown");
        use(0);
        // Luffy's max health becomes 40, and his record shows youth.
        assertEquals(40.0, luffy.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        assertTrue(FruitServer.get(luffy).youth());
        assertTrue(dev.isDeadOrDying(), "the price is the giver's life");
        // Respawning creates a new ServerPlayer, so the reborn player's fruit record is fetched
        // again.
        ServerPlayer reborn = host.server().getPlayerList().respawn(dev, false, Entity.RemovalReason.KILLED);
        assertFalse(FruitServer.get(reborn).has(DevilFruit.OPE_OPE));
        assertTrue(told(reborn).contains("The Op-Op Fruit has left you"));
    }
}
