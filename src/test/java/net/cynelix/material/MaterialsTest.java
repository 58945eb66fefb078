/*
 * Exercises the mod's materials in a running test world: weapons that poison or drain fruit users,
 * seastone held or stood on, seastone cuffs, the breath, impact, milky and jet dials, sea cloud,
 * dyna-stone and wapometal. Each test sets up dev, other players or spawned creatures, acts
 * through attack, use, interact or hurt, and moves time on with host.tick. It then asserts on
 * effects, item counts, health, block states and messages told to players. The private helpers
 * spawn a creature beside dev, wield a registered item by id, and put a dial of a given type in
 * dev's hand.
 */
package net.cynelix.material;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.cynelix.block.Kit;
import net.cynelix.entity.ModEntities;
import net.cynelix.entity.PowerDummy;
import net.cynelix.fruit.DevilFruit;
import net.cynelix.fruit.FruitServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class MaterialsTest extends Kit {
    /** Something one and a half blocks in front of Dev, who looks south. */
    private <T extends LivingEntity> T spawn(EntityType<T> type) {
        T e = type.create(level);
        // The offset is on z only, and the trailing zeros set the creature's own yaw and pitch.
        e.moveTo(dev.getX(), dev.getY(), dev.getZ() + 1.5, 0, 0);
        level.addFreshEntity(e);
        return e;
    }

    private void wield(String id) {
        // The item is looked up by path in the onepiece namespace. The player then ticks for 20
        // ticks with it in hand before any attack that follows.
        hold(dev, stack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("onepiece", id))));
        host.tick(20);
    }

    private DialItem dial(DialItem.Type type) {
        // Picks the dial by the type's ordinal, so the DIALS list has to keep the same order as
        // the Type constants. The cast below holds only if that entry is a DialItem.
        hold(dev, stack(Materials.DIALS.get(type.ordinal()).get()));
        return (DialItem) dev.getMainHandItem().getItem();
    }

    @Test
    void amberLeadPoisonsAndTheJitteDrainsFruitUsers() {
        // Ann has a fruit and Bob has none, so the same weapon can be checked against both kinds
        // of target.
        ServerPlayer ann = host.addPlayer("Ann"), bob = host.addPlayer("Bob");
        FruitServer.get(ann).setLevel(DevilFruit.GUM_GUM, 1);
        wield("liquor_iron_katana");
        dev.attack(bob);
        assertNull(bob.getEffect(MobEffects.POISON));
        wield("amber_lead_kanabo");
        dev.attack(ann);
        // The duration is read right after the hit with no tick between, so it is the full 80
        // ticks that were applied.
        assertEquals(80, ann.getEffect(MobEffects.POISON).getDuration());
        wield("seastone_jitte");
        dev.attack(ann);
        dev.attack(bob);
        assertEquals(80, ann.getEffect(Seastone.DRAINED).getDuration());
        assertFalse(bob.hasEffect(Seastone.DRAINED), "no fruit, nothing to drain");
    }

    @Test
    void seastoneHeldOrStoodOnDrainsFruitUsers() {
        // The fruit level is what makes dev a target for the drain at all.
        FruitServer.get(dev).setLevel(DevilFruit.GUM_GUM, 1);
        dev.setItemInHand(InteractionHand.OFF_HAND, stack(Materials.SEASTONE.get()));
        host.tick(5);
        assertTrue(Seastone.drained(dev));
        dev.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // Forty ticks with no seastone contact is enough for the drain to lapse.
        host.tick(40);
        assertFalse(Seastone.drained(dev), "it wears off once contact ends");
        set(g.below(), Materials.SEASTONE_BLOCK.get());
        host.tick(5);
        assertTrue(Seastone.drained(dev));
    }

    @Test
    void cuffsHoldTheWeakAndBreakOnTheStrong() {
        hold(dev, new ItemStack(Materials.SEASTONE_CUFFS.get(), 2));
        // A power reading of 1000 is what gets the cuffing refused below.
        PowerDummy strong = spawn(ModEntities.POWER_DUMMY.get());
        strong.setPower(1000);
        dev.interactOn(strong, InteractionHand.MAIN_HAND);
        assertEquals(List.of("Too strong to be cuffed"), told(dev));
        // A refused cuffing leaves the target unaffected and keeps both cuffs in the stack.
        assertTrue(!strong.hasEffect(Seastone.CUFFED) && dev.getMainHandItem().getCount() == 2);
        // No power reading: cuffed for sure, and the cuffs stay on.
        LivingEntity boar = spawn(ModEntities.WILD_BOAR.get());
        dev.interactOn(boar, InteractionHand.MAIN_HAND);
        // The duration equals CUFF_TICKS exactly because no tick runs between the cuffing and the
        // check, and the stack drops from 2 to 1.
        assertEquals(Seastone.CUFF_TICKS, boar.getEffect(Seastone.CUFFED).getDuration());
        assertEquals(1, dev.getMainHandItem().getCount());
        ServerPlayer ann = host.addPlayer("Ann");
        // Ann is cuffed for 100 ticks, which still covers the attack on the next line.
        ann.addEffect(new MobEffectInstance(Seastone.CUFFED, 100));
        ann.attack(dev);
        assertEquals(dev.getMaxHealth(), dev.getHealth(), "cuffed hands cannot strike");
        assertTrue(told(ann).contains("You are cuffed with seastone"));
    }

    @Test
    void breathDialSpendsOneChargeAndRefillsUnderTheSky() {
        DialItem breath = dial(DialItem.Type.BREATH);
        LivingEntity boar = spawn(ModEntities.WILD_BOAR.get());
        use(dev);
        assertEquals(breath.type.capacity - 1, breath.charge(dev.getMainHandItem()));
        // The boar stands on +z of dev, so a push away from dev shows as a positive z velocity.
        assertTrue(boar.getDeltaMovement().z > 1.0, "blown away");
        host.tick(16);
        // Sneaking switches use from blowing to refilling. The stone three blocks above then
        // blocks the sky.
        dev.setShiftKeyDown(true);
        set(g.above(3), Blocks.STONE);
        use(dev);
        assertEquals("Needs the open sky to fill", told(dev).get(0));
        level.removeBlock(g.above(3), false);
        use(dev);
        // With the stone removed, one sneaking use fills the dial right up to capacity.
        assertEquals(breath.type.capacity, breath.charge(dev.getMainHandItem()));
    }

    @Test
    void impactDialStoresBlowsAndReleasesThemAtOnce() {
        DialItem impact = dial(DialItem.Type.IMPACT);
        LivingEntity boar = spawn(ModEntities.WILD_BOAR.get());
        dev.hurt(dev.damageSources().mobAttack(boar), 6);
        assertEquals(dev.getMaxHealth(), dev.getHealth(), "the dial soaks the blow up");
        // The 6 damage goes into the charge instead of into dev's health.
        assertEquals(6, impact.charge(dev.getMainHandItem()));
        float health = boar.getHealth();
        use(dev);
        assertEquals(health - 6, boar.getHealth(), 0.01F);
        // Recoil is 15% of the released charge: 6 * 0.15 = 0.9 health lost by dev.
        assertEquals(dev.getMaxHealth() - 6 * 0.15F, dev.getHealth(), 0.01F, "recoil");
        host.tick(20);
        use(dev);
        // One release spends the whole charge of 6, so a second use finds nothing left.
        assertEquals("The dial is empty", told(dev).get(0));
    }

    @Test
    void milkyRoadFadesAndJetLandsSoftly() {
        dial(DialItem.Type.MILKY);
        dev.teleportTo(0.5, g.getY() + 3, 0.5);
        use(dev);
        // The road is expected 4 blocks along +z from dev and half a block below its feet.
        BlockPos road = BlockPos.containing(dev.getX(), dev.getY() - 0.5, dev.getZ() + 4);
        assertTrue(level.getBlockState(road).is(Materials.MILKY_ROAD.get()));
        // 1200 ticks is one minute at 20 ticks a second.
        host.tick(1200);
        assertTrue(level.getBlockState(road).isAir(), "the road fades after a minute");
        dial(DialItem.Type.JET);
        use(dev);
        // false means the fall is spared, and after 100 more ticks the same fall counts again.
        assertFalse(dev.causeFallDamage(20, 1, dev.damageSources().fall()));
        host.tick(100);
        assertTrue(dev.causeFallDamage(20, 1, dev.damageSources().fall()), "only falls soon after the jet are spared");
    }

    @Test
    void seaCloudSlowsAFallAndSparesTheLanding() {
        for (int y = 0; y < 8; y++) set(g.above(y).east(3), Materials.SEA_CLOUD.get());
        LivingEntity zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(3.5, g.getY() + 40, 0.5, 0, 0);
        level.addFreshEntity(zombie);
        while (zombie.getY() > g.getY() + 6) host.tick(1);
        // The loop stops once the zombie is below six blocks above g, which is inside the
        // eight-block cloud column.
        assertTrue(zombie.getDeltaMovement().y > -0.2, "sinks slowly in the cloud");
        host.tick(100);
        assertTrue(zombie.onGround());
        assertEquals(zombie.getMaxHealth(), zombie.getHealth(), "no fall damage");
    }

    @Test
    void dynaStoneBlastsAndWapometalReforms() {
        dev.setGameMode(GameType.CREATIVE);
        set(g.below(), Materials.WAPOMETAL_BLOCK.get());
        // A pitch of 90 looks straight down, so the vial is used on the wapometal block below.
        dev.setXRot(90);
        hold(dev, stack(Materials.DYNA_STONE_VIAL.get()));
        use(dev);
        host.tick(10);
        // Ten ticks after the blast, the block is in its reforming state. After REFORM_TICKS it
        // turns back into solid wapometal.
        assertTrue(level.getBlockState(g.below()).is(Materials.REFORMING_WAPOMETAL.get()));
        host.tick(MaterialBlocks.REFORM_TICKS);
        assertTrue(level.getBlockState(g.below()).is(Materials.WAPOMETAL_BLOCK.get()));
        // Fire reaching raw dyna-stone in hand sets one stone off.
        dev.setGameMode(GameType.SURVIVAL);
        hold(dev, new ItemStack(Materials.RAW_DYNA_STONE.get(), 3));
        dev.hurt(dev.damageSources().onFire(), 1);
        // Only one of the three stones goes off, so the stack drops to 2.
        assertEquals(2, dev.getMainHandItem().getCount());
        // Health ends more than 1 below max, so dev took more than the 1 point of fire damage.
        assertTrue(dev.getHealth() < dev.getMaxHealth() - 1, "caught in the blast");
    }
}
