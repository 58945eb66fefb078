package net.cynelix.material;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Dyna-Stone: an explosive stone. Its ore glows in deepslate, the raw stone goes off in fire, and
 * a vial of it is thrown to burst where it lands.
 */
public final class DynaStone {

    /** A vial's burst: smaller than TNT's 4. */
    static final float VIAL_BLAST = 2.5F;
    /** A raw stone going off in the hand. */
    static final float RAW_BLAST = 1.5F;

    private DynaStone() {}

    /**
     * Listeners go on the game event bus, not the mod bus.
     */
    static void register() {
        NeoForge.EVENT_BUS.addListener(DynaStone::onHurt);
    }

    /** Fire reaching someone who holds raw dyna-stone sets one stone off in their hand. */
    private static void onHurt(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide || !event.getSource().is(DamageTypeTags.IS_FIRE)) return;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = entity.getItemInHand(hand);
            if (!held.is(Materials.RAW_DYNA_STONE.get())) continue;
            held.shrink(1);
            entity.level().explode(null, entity.getX(), entity.getY() + 1.0, entity.getZ(), RAW_BLAST,
                    Level.ExplosionInteraction.NONE);
            return;
        }
    }

    /** The ore: 3 to 7 experience, and a faint crackle of sparks. */
    public static class OreBlock extends DropExperienceBlock {
        public OreBlock(BlockBehaviour.Properties props) { super(UniformInt.of(3, 7), props); }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // One call in five, so a vein only now and then gives off a spark.
            if (random.nextInt(5) != 0) return;
            level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                pos.getX() - 0.05 + random.nextDouble() * 1.1,
                pos.getY() - 0.05 + random.nextDouble() * 1.1,
                pos.getZ() - 0.05 + random.nextDouble() * 1.1,
                0, 0, 0);
        }
    }

    /** The raw stone, as mined. */
    public static class RawItem extends Item {
        public RawItem(Properties props) { super(props); }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("item.onepiece.raw_dyna_stone.desc").withStyle(ChatFormatting.GRAY));
        }
    }

    /** A vial of dyna-stone, thrown like a snowball. */
    public static class VialItem extends Item {
        public VialItem(Properties props) { super(props); }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW,
                SoundSource.PLAYERS, 0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
            if (!level.isClientSide) {
                VialEntity vial = new VialEntity(level, player);
                vial.setItem(stack);
                vial.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.2F, 1.0F);
                level.addFreshEntity(vial);
            }
            // A short wait between throws.
            player.getCooldowns().addCooldown(this, 10);
            // Creative players keep the vial.
            stack.consume(1, player);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("item.onepiece.dyna_stone_vial.desc").withStyle(ChatFormatting.GRAY));
        }
    }

    /** A thrown vial: it bursts on the first thing it hits. */
    public static class VialEntity extends ThrowableItemProjectile {
        public VialEntity(EntityType<? extends VialEntity> type, Level level) {
            super(type, level);
        }

        public VialEntity(Level level, LivingEntity thrower) {
            super(Materials.DYNA_VIAL_ENTITY.get(), thrower, level);
        }

        @Override
        protected Item getDefaultItem() {
            return Materials.DYNA_STONE_VIAL.get();
        }

        @Override
        protected void onHit(HitResult result) {
            super.onHit(result);
            if (level().isClientSide) return;
            level().explode(this, getX(), getY(), getZ(), VIAL_BLAST, Level.ExplosionInteraction.TNT);
            discard();
        }
    }
}
