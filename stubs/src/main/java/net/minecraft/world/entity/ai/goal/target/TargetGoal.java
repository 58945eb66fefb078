// Stand-in for net.minecraft.world.entity.ai.goal.target.TargetGoal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * A goal that picks the mob's target. The target is kept while it stays attackable, within the
 * follow range and, for goals that must see it, out of sight for no more than three seconds.
 */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private final boolean mustReach;
    private int unseenTicks;
    protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;

    public TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) target = targetMob;
        if (target == null || !mob.canAttack(target)) return false;
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) return false;
        if (mustSee) {
            if (mob.hasLineOfSight(target)) unseenTicks = 0;
            else if (++unseenTicks > reducedTickDelay(unseenMemoryTicks)) return false;
        }
        mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public void start() {
        unseenTicks = 0;
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }

    /**
     * Whether a candidate may be taken as target: alive, attackable by this mob, not a creative or
     * spectating player, inside the mob's restriction, and seen or reached as this goal requires.
     */
    protected boolean canAttack(LivingEntity target, boolean ignoreRange) {
        return canAttack(target, ignoreRange, false);
    }

    /** As above; retaliation ignores sight, since a mob hurt from behind still knows who did it. */
    protected boolean canAttack(LivingEntity target, boolean ignoreRange, boolean ignoreSight) {
        if (target == null || target == mob || !target.isAlive() || !mob.canAttack(target)) return false;
        if (target instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        if (!ignoreRange) {
            double range = getFollowDistance();
            if (mob.distanceToSqr(target) > range * range) return false;
        }
        if (mustSee && !ignoreSight && !mob.hasLineOfSight(target)) return false;
        if (!mob.isWithinRestriction(target.blockPosition())) return false;
        return !mustReach || mob.getNavigation().createPath(target, 0) != null;
    }

    public TargetGoal setUnseenMemoryTicks(int ticks) {
        unseenMemoryTicks = ticks;
        return this;
    }
}
