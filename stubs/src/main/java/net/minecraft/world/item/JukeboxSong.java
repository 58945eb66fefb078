// Stand-in for net.minecraft.world.item.JukeboxSong of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

/** A song a jukebox plays: its sound, its name, how long it lasts and its comparator output. */
public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds, int comparatorOutput) {
}
