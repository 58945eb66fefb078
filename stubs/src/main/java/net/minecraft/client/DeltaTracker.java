// Stand-in for net.minecraft.client.DeltaTracker of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client;

/** How far the client is between game ticks this frame. */
public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    class DefaultValue implements DeltaTracker {
        private final float value;

        DefaultValue(float value) {
            this.value = value;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return value;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return value;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return value;
        }
    }

    /** Counts whole ticks and the fraction into the next from the real time it is given. */
    class Timer implements DeltaTracker {
        private final float msPerTick;
        private float deltaTicks;
        private float deltaTickResidual;
        private long lastMs;
        private boolean paused;
        private float pausedDeltaTickResidual;

        public Timer(float ticksPerSecond, long timeMillis) {
            this.msPerTick = 1000.0F / ticksPerSecond;
            this.lastMs = timeMillis;
        }

        /** Advances to the given time; returns how many whole ticks have passed. */
        public int advanceTime(long timeMillis, boolean advanceGameTime) {
            deltaTicks = (timeMillis - lastMs) / msPerTick;
            lastMs = timeMillis;
            deltaTickResidual += deltaTicks;
            int ticks = (int) deltaTickResidual;
            deltaTickResidual -= ticks;
            return advanceGameTime ? ticks : 0;
        }

        public void updatePauseState(boolean paused) {
            if (paused && !this.paused) pausedDeltaTickResidual = deltaTickResidual;
            this.paused = paused;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return deltaTicks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            if (!runsNormally) return 1.0F;
            return paused ? pausedDeltaTickResidual : deltaTickResidual;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return deltaTicks;
        }
    }
}
