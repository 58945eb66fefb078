// Stand-in for net.minecraft.world.entity.GlowSquid of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.level.Level;

/** The game's own glowing squid; the mod only spawns it. */
public class GlowSquid extends Squid {
    public GlowSquid(EntityType<? extends GlowSquid> type, Level level) {
        super(type, level);
    }
}
