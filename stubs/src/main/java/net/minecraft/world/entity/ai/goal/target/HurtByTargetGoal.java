// Stand-in for net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.AABB;

/**
 * Targets whatever last hurt the mob, unless it is of an ignored class. With alert-others, nearby
 * mobs of the mob's own class that have no target take it on as well, except those whose class is
 * one of the classes given to setAlertOthers.
 */
public class HurtByTargetGoal extends TargetGoal {
    private boolean alertSameType;
    private int timestamp;
    private final Class<?>[] toIgnoreDamage;
    private Class<?>[] toIgnoreAlert;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        int stamp = mob.getLastHurtByMobTimestamp();
        LivingEntity attacker = mob.getLastHurtByMob();
        if (stamp == timestamp || attacker == null) return false;
        for (Class<?> c : toIgnoreDamage) {
            if (c.isAssignableFrom(attacker.getClass())) return false;
        }
        return canAttack(attacker, true, true);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... reinforcementTypes) {
        alertSameType = true;
        toIgnoreAlert = reinforcementTypes;
        return this;
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        unseenMemoryTicks = 300;
        if (alertSameType) alertOthers();
        super.start();
    }

    protected void alertOthers() {
        double range = getFollowDistance();
        AABB box = AABB.unitCubeFromLowerCorner(mob.position()).inflate(range, 10.0, range);
        List<? extends Mob> near = mob.level().getEntitiesOfClass(mob.getClass(), box, e -> !e.isSpectator());
        for (Mob other : near) {
            if (other == mob || other.getTarget() != null) continue;
            if (mob instanceof TamableAnimal t && t.getOwner() != ((TamableAnimal) other).getOwner()) continue;
            if (other.isAlliedTo(mob.getLastHurtByMob())) continue;
            boolean ignored = false;
            if (toIgnoreAlert != null) {
                for (Class<?> c : toIgnoreAlert) {
                    if (other.getClass() == c) {
                        ignored = true;
                        break;
                    }
                }
            }
            if (!ignored) alertOther(other, mob.getLastHurtByMob());
        }
    }

    protected void alertOther(Mob other, LivingEntity target) {
        other.setTarget(target);
    }
}
