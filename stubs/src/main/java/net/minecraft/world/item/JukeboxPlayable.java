// Stand-in for net.minecraft.world.item.JukeboxPlayable of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** The song a disc plays, and whether its tooltip names it. */
public record JukeboxPlayable(EitherHolder<JukeboxSong> song, boolean showInTooltip) {
    public static final Codec<JukeboxPlayable> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceKey.codec(Registries.JUKEBOX_SONG).fieldOf("song").forGetter(p -> p.song().key()),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(JukeboxPlayable::showInTooltip)
    ).apply(i, (key, show) -> new JukeboxPlayable(new EitherHolder<>(key), show)));
}
