package net.cynelix.material;

import static org.junit.jupiter.api.Assertions.*;

import example.OnePieceHost;
import net.cynelix.block.Kit;
import net.cynelix.entity.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DialsAndStonesTest {
    OnePieceHost host;
    ServerPlayer dev;
    ServerLevel level;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        level = host.server().overworld();
        Kit.told(dev);
    }

    private DialItem dial(DialItem.Type type) {
        ItemStack stack = new ItemStack(Materials.DIALS.get(type.ordinal()).get());
        dev.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return (DialItem) stack.getItem();
    }

    /** A boar one block in front of Dev, who looks south. */
    private LivingEntity boar() {
        LivingEntity boar = ModEntities.WILD_BOAR.get().create(level);
        boar.moveTo(dev.getX(), dev.getY(), dev.getZ() + 1.5, 0, 0);
        level.addFreshEntity(boar);
        return boar;
    }

    @Test
    void breathDialReleasesOneChargeAndRefillsUnderTheSky() {
        DialItem breath = dial(DialItem.Type.BREATH);
        LivingEntity boar = boar();
        Kit.use(dev);
        assertEquals(DialItem.Type.BREATH.capacity - 1, breath.charge(dev.getMainHandItem()));
        assertTrue(boar.getDeltaMovement().z > 1.0, "blown away from Dev");

        host.tick(16);
        dev.setShiftKeyDown(true);
        Kit.set(level, BlockPos.containing(dev.position()).above(3), Blocks.STONE);
        Kit.use(dev);
        assertEquals("item.onepiece.dial.no_source.sky", Kit.told(dev).get(0));
        level.removeBlock(BlockPos.containing(dev.position()).above(3), false);
        Kit.use(dev);
        assertEquals(DialItem.Type.BREATH.capacity, breath.charge(dev.getMainHandItem()));
        assertEquals("item.onepiece.dial.filled", Kit.told(dev).get(0));
    }

    @Test
    void impactDialStoresBlowsAndReleasesThemAtOnce() {
        DialItem impact = dial(DialItem.Type.IMPACT);
        LivingEntity boar = boar();
        dev.hurt(dev.damageSources().mobAttack(boar), 6);
        assertEquals(dev.getMaxHealth(), dev.getHealth(), "the dial soaked the blow up");
        assertEquals(6, impact.charge(dev.getMainHandItem()));

        float boarHealth = boar.getHealth();
        Kit.use(dev);
        assertEquals(boarHealth - 6, boar.getHealth(), 0.01F);
        assertEquals(dev.getMaxHealth() - 6 * 0.15F, dev.getHealth(), 0.01F, "recoil");
        assertEquals(0, impact.charge(dev.getMainHandItem()));
        host.tick(20);
        Kit.use(dev);
        assertEquals("item.onepiece.dial.empty", Kit.told(dev).get(0));
    }

    @Test
    void milkyRoadFadesAndJetLandsSoftly() {
        dial(DialItem.Type.MILKY);
        dev.setXRot(0);
        Kit.use(dev);
        BlockPos first = BlockPos.containing(dev.getX(), dev.getY() - 0.5, dev.getZ() + 1);
        assertTrue(level.getBlockState(first.south(3)).is(Materials.MILKY_ROAD.get()));
        host.tick(1200);
        assertTrue(level.getBlockState(first.south(3)).isAir(), "the road fades after a minute");

        dial(DialItem.Type.JET);
        Kit.use(dev);
        assertFalse(dev.causeFallDamage(20, 1, dev.damageSources().fall()));
        host.tick(100);
        assertTrue(dev.causeFallDamage(20, 1, dev.damageSources().fall()), "only falls soon after the jet are spared");
    }

    @Test
    void dynaStoneBlastsAndWapometalReforms() {
        dev.setGameMode(GameType.CREATIVE);
        BlockPos under = BlockPos.containing(dev.position()).below();
        Kit.set(level, under, Materials.WAPOMETAL_BLOCK.get());
        dev.setXRot(90);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Materials.DYNA_STONE_VIAL.get()));
        Kit.use(dev);
        host.tick(10);
        assertTrue(level.getBlockState(under).is(Materials.REFORMING_WAPOMETAL.get()));
        assertTrue(level.getBlockState(under.east(2)).isAir() || level.getBlockState(under.east()).isAir(),
                "the vial burst breaks the ground");
        host.tick(MaterialBlocks.REFORM_TICKS);
        assertTrue(level.getBlockState(under).is(Materials.WAPOMETAL_BLOCK.get()));

        // Fire reaching raw dyna-stone in hand sets one stone off.
        dev.setGameMode(GameType.SURVIVAL);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Materials.RAW_DYNA_STONE.get(), 3));
        dev.hurt(dev.damageSources().onFire(), 1);
        assertEquals(2, dev.getMainHandItem().getCount());
        assertTrue(dev.getHealth() < dev.getMaxHealth() - 1, "caught in the blast");
    }
}
