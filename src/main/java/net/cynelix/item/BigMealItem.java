package net.cynelix.item;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

/** A great mass of meat: it takes 3 bites to finish, each bite feeding a normal serving. */
public class BigMealItem extends Item {

    /** How many bites it takes to finish. */
    public static final int BITES = 3;

    /**
     * durability() also caps the stack at one, so each meal keeps its own bite count.
     */
    public BigMealItem(Properties properties) {
        // "Durability" is the bite counter: consumed on the last bite.
        super(properties.durability(BITES));
    }

    /** Bites taken so far, read off the damage value. */
    public static int bitten(ItemStack stack) {
        return stack.getDamageValue();
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity eater) {
        FoodProperties food = stack.getFoodProperties(eater);
        // Without a food component nothing happens: no nourishment, no bite, the stack comes back
        // unchanged.
        if (food == null) return stack;

        if (eater instanceof Player player) {
            // Every bite feeds the full serving, so a finished meal feeds BITES servings.
            player.getFoodData().eat(food);
            player.awardStat(Stats.ITEM_USED.get(this));
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_BURP,
                    SoundSource.PLAYERS, 0.5f, level.random.nextFloat() * 0.1f + 0.9f);
        }
        level.playSound(null, eater.getX(), eater.getY(), eater.getZ(),
                SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 1.0f, 0.8f);

        // A shower of meat at the mouth — server-side particle burst, seen by nearby players.
        if (level instanceof ServerLevel sl) {
            // 0.4 blocks along the gaze and 0.15 below the eyes, roughly at the mouth.
            Vec3 mouth = eater.getEyePosition().add(eater.getLookAngle().scale(0.4)).add(0, -0.15, 0);
            // A one-item copy, so the crumbs show this meal's own texture.
            sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, stack.copyWithCount(1)),
                    mouth.x, mouth.y, mouth.z, 24, 0.18, 0.12, 0.18, 0.06);
        }

        eater.gameEvent(GameEvent.EAT);
        // Creative eaters don't spend it; everyone else takes a bite, and the last bite empties the stack.
        boolean creative = eater instanceof Player player && player.getAbilities().instabuild;
        if (!creative) {
            // Damage 0 becomes 1, then 1 becomes 2, and on the third bite 2 + 1 >= 3 removes the
            // item. The damage value never reaches BITES.
            if (bitten(stack) + 1 >= BITES) {
                stack.shrink(1);
            } else {
                stack.setDamageValue(bitten(stack) + 1);
            }
        }
        return stack; // shrunk or bitten in place
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Hides the durability bar that would otherwise show bites as wear.
        return false; // a whole mass, not "2/3"
    }

}
