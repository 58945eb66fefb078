// Stand-in for net.neoforged.neoforge.client.event.SelectMusicEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Posted on the game bus when the client picks the music for the moment; a listener may put other
 * music in its place (null for none). Cancelling keeps the choice from later listeners.
 */
public class SelectMusicEvent extends Event implements ICancellableEvent {
    @Nullable
    private final Music originalMusic;
    @Nullable
    private Music music;
    @Nullable
    private final SoundInstance playingMusic;

    public SelectMusicEvent(@Nullable Music music, @Nullable SoundInstance playingMusic) {
        this.originalMusic = music;
        this.music = music;
        this.playingMusic = playingMusic;
    }

    @Nullable
    public Music getOriginalMusic() {
        return originalMusic;
    }

    @Nullable
    public SoundInstance getPlayingMusic() {
        return playingMusic;
    }

    @Nullable
    public Music getMusic() {
        return music;
    }

    public void setMusic(@Nullable Music newMusic) {
        this.music = newMusic;
    }

    /** Sets the music and stops later listeners from changing it. */
    public void overrideMusic(@Nullable Music newMusic) {
        this.music = newMusic;
        this.setCanceled(true);
    }
}
