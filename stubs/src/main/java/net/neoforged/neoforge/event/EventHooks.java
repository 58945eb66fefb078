// Stand-in for net.neoforged.neoforge.event.EventHooks of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/** The loader's hooks that the game's code calls; spawners (eggs, /summon) go through these. */
public final class EventHooks {
    private EventHooks() {
    }

    /**
     * Posts FinalizeSpawnEvent, then runs the mob's finalizeSpawn unless the event was cancelled.
     * Returns the group data to pass on; the caller must not add the mob if it is then
     * {@link Mob#isSpawnCancelled()}.
     */
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  MobSpawnType spawnType, SpawnGroupData spawnData) {
        FinalizeSpawnEvent event = new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(), mob.getZ(),
                difficulty, spawnType, spawnData);
        NeoForge.EVENT_BUS.post(event);
        mob.setSpawnCancelled(event.isSpawnCancelled());
        if (!event.isCanceled()) {
            return mob.finalizeSpawn(level, event.getDifficulty(), spawnType, event.getSpawnData());
        }
        return event.getSpawnData();
    }
}
