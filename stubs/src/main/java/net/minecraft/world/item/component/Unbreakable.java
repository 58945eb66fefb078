// Stand-in for net.minecraft.world.item.component.Unbreakable of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** The stack takes no damage; the flag says whether the tooltip says so. */
public record Unbreakable(boolean showInTooltip) {
    public static final Codec<Unbreakable> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(Unbreakable::showInTooltip)
    ).apply(i, Unbreakable::new));
}
