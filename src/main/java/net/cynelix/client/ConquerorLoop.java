/*
 * Loops a sound positioned at an entity's mid-height, re-following it each tick; after a fade
 * request the volume falls linearly to zero over FADE ticks and the sound stops, and it stops at
 * once if the entity is removed.
 */
package net.cynelix.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Looping crackle that follows the aura's holder and fades out over FADE ticks when asked. */
final class ConquerorLoop extends AbstractTickableSoundInstance {
    private static final float VOLUME = 1.0f;
    private static final int FADE = 6;
    private final net.minecraft.world.entity.Entity holder;
    private int fading = -1;

    ConquerorLoop(net.minecraft.world.entity.Entity holder) {
        super(net.cynelix.fruit.RumbleServer.CONQUEROR_CRACKLE.get(), SoundSource.PLAYERS, RandomSource.create());
        this.holder = holder;
        this.looping = true;
        this.delay = 0;
        this.volume = VOLUME;
        follow();
    }

    private void follow() {
        this.x = holder.getX();
        this.y = holder.getY() + holder.getBbHeight() / 2;
        this.z = holder.getZ();
    }

    /** Starts the fade; the sound stops once it has faded out. */
    void fadeOut() {
        // Only the first call starts the countdown, so repeated calls never restart the fade.
        if (fading < 0) fading = 0;
    }

    @Override
    public void tick() {
        if (holder.isRemoved()) {
            stop();
            return;
        }
        follow();
        if (fading >= 0) {
            fading++;
            // With FADE 6, tick 3 gives half volume; tick 6 gives zero and stops.
            volume = VOLUME * Math.max(0f, 1f - fading / (float) FADE);
            if (fading >= FADE) stop();
        }
    }
}
