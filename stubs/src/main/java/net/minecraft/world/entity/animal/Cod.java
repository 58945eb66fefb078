// Stand-in for net.minecraft.world.entity.animal.Cod of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The game's own sea creature; the mod only spawns it. */
public class Cod extends WaterAnimal {
    public Cod(EntityType<? extends Cod> type, Level level) {
        super(type, level);
    }
}
