/*
 * Registers three sound events, keys two jukebox songs defined in data, and adds a gamerule that
 * song consults to choose between those songs.
 */
package net.cynelix.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's music: jukebox disc tracks, the menu theme and the jukebox songs they map to. */
public final class ModMusic {
    private ModMusic() {}

    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "onepiece");

    /**
     * Variable-range events let the audible distance grow with volume; each id must match a key in
     * the sound definitions.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BINKS_SAKE = SOUNDS.register(
            "music_disc.binks_sake", SoundEvent::createVariableRangeEvent);   // disc track
    public static final DeferredHolder<SoundEvent, SoundEvent> DRUNKEN_SAILOR = SOUNDS.register(
            "music_disc.drunken_sailor", SoundEvent::createVariableRangeEvent); // disc track
    public static final DeferredHolder<SoundEvent, SoundEvent> MENU_THEME = SOUNDS.register(
            "music.menu_theme", SoundEvent::createVariableRangeEvent);        // background theme

    /**
     * Only keys are created here; the songs must exist as jukebox_song data entries under these
     * ids.
     */
    public static final ResourceKey<JukeboxSong> BINKS_SONG = ResourceKey.create(
            Registries.JUKEBOX_SONG, ResourceLocation.fromNamespaceAndPath("onepiece", "binks_sake"));
    public static final ResourceKey<JukeboxSong> SHANTY_SONG = ResourceKey.create(
            Registries.JUKEBOX_SONG, ResourceLocation.fromNamespaceAndPath("onepiece", "drunken_sailor"));

    /** When off, the shanty song plays instead of Binks' Sake. */
    public static final GameRules.Key<GameRules.BooleanValue> COPYRIGHT_MUSIC =
            GameRules.register("onepieceCopyrightMusic", GameRules.Category.MISC,
                    GameRules.BooleanValue.create(true));

    /**
     * Only the sounds go to the bus; the gamerule is registered when this class initialises.
     */
    public static void register(IEventBus bus) { SOUNDS.register(bus); }

    /** The jukebox song to play, honouring the copyrighted-music gamerule. */
    public static ResourceKey<JukeboxSong> song(Level level) {
        // The rule is read from the level on each call, so toggling it affects the next song
        // chosen. The default, true, picks Binks' Sake.
        return level.getGameRules().getBoolean(COPYRIGHT_MUSIC) ? BINKS_SONG : SHANTY_SONG;
    }
}
