// Stand-in for net.minecraft.world.item.SpawnEggItem of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Used on a block, it makes its mob stand on the clicked face, finalised as an egg spawn (the loader's
 * FinalizeSpawnEvent, then the mob's finalizeSpawn); one egg is used up (not in creative) unless the spawn was
 * cancelled.
 */
public class SpawnEggItem extends Item {
    @Nullable
    private final EntityType<? extends Mob> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    protected EntityType<? extends Mob> getDefaultType() {
        return defaultType;
    }

    public EntityType<?> getType(ItemStack stack) {
        return getDefaultType();
    }

    /** The egg's colours: 0 the background, 1 the spots. */
    public int getColor(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();
        BlockPos at = level.getBlockState(clicked).getCollisionShape(level, clicked).isEmpty()
                ? clicked : clicked.relative(context.getClickedFace());
        Entity entity = getType(stack).create(level);
        if (entity == null) return InteractionResult.FAIL;
        entity.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob && level instanceof ServerLevel server) {
            EventHooks.finalizeMobSpawn(mob, server, server.getCurrentDifficultyAt(at), MobSpawnType.SPAWN_EGG, null);
            if (mob.isSpawnCancelled()) return InteractionResult.CONSUME;
        }
        level.addFreshEntity(entity);
        stack.consume(1, context.getPlayer());
        return InteractionResult.CONSUME;
    }
}
