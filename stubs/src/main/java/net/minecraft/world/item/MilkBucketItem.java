// Stand-in for net.minecraft.world.item.MilkBucketItem of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.EffectCure;

/** Drunk over 32 ticks: it clears the drinker's effects that milk cures, and leaves an empty bucket. */
public class MilkBucketItem extends Item {
    public MilkBucketItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Unlike the game, this stub fires no consume_item advancement trigger and awards no
        // item-used statistic when a player finishes drinking.
        if (!level.isClientSide) {
            EffectCure milk = EffectCure.get("milk");
            for (MobEffectInstance effect : List.copyOf(entity.getActiveEffects())) {
                if (effect.getCures().contains(milk)) entity.removeEffect(effect.getEffect());
            }
        }
        stack.consume(1, entity);
        if (stack.isEmpty()) return new ItemStack(Items.BUCKET);
        if (entity instanceof Player player && !player.getInventory().add(new ItemStack(Items.BUCKET))) {
            player.drop(new ItemStack(Items.BUCKET), false);
        }
        return stack;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 32;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }
}
