// Stand-in for net.minecraft.sounds.Musics of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.sounds;

/** The game's music choices. */
public class Musics {
    public static final Music MENU = new Music(SoundEvents.MUSIC_MENU, 20, 600, true);

    private Musics() {
    }
}
