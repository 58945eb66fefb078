// Stand-in for net.minecraft.world.level.gameevent.GameEvent of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

/** Something that happens in the world that sculk can sense, and how far it carries. */
public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> EAT = Holder.direct(new GameEvent(16));
}
