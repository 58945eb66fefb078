// Stand-in for net.minecraft.world.entity.animal.Squid of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The game's own sea creature; the mod only spawns it. */
public class Squid extends WaterAnimal {
    public Squid(EntityType<? extends Squid> type, Level level) {
        super(type, level);
    }
}
