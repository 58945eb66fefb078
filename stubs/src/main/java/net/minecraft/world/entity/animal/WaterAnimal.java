// Stand-in for net.minecraft.world.entity.animal.WaterAnimal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;

/** A sea creature: it breathes water, and out of water it runs out of air and drowns. */
public abstract class WaterAnimal extends PathfinderMob {
    protected WaterAnimal(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
        setPathfindingMalus(PathType.WATER, 0.0F);
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 120;
    }

    /** Air runs down by one a tick out of water; at -20 it takes 2 drowning damage and starts again. */
    protected void handleAirSupply(int airSupply) {
        if (isAlive() && !isInWater()) {
            setAirSupply(airSupply - 1);
            if (getAirSupply() == -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        } else {
            setAirSupply(300);
        }
    }

    @Override
    public void baseTick() {
        int air = getAirSupply();
        super.baseTick();
        handleAirSupply(air);
    }
}
