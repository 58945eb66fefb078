// Stand-in for net.neoforged.neoforge.event.tick.LevelTickEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.LevelEvent;

/** Fired before and after each tick of a level. */
public abstract class LevelTickEvent extends LevelEvent {
    private final BooleanSupplier haveTime;

    protected LevelTickEvent(BooleanSupplier haveTime, Level level) {
        super(level);
        this.haveTime = haveTime;
    }

    public boolean hasTime() {
        return haveTime.getAsBoolean();
    }

    @Override
    public Level getLevel() {
        return (Level) super.getLevel();
    }

    public static class Pre extends LevelTickEvent {
        public Pre(BooleanSupplier haveTime, Level level) {
            super(haveTime, level);
        }
    }

    public static class Post extends LevelTickEvent {
        public Post(BooleanSupplier haveTime, Level level) {
            super(haveTime, level);
        }
    }
}
