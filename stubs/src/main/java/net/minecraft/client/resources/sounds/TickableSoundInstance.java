// Stand-in for net.minecraft.client.resources.sounds.TickableSoundInstance of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.resources.sounds;

/** A sound updated every client tick until it stops. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
