// Stand-in for net.minecraft.world.entity.animal.Salmon of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The game's own sea creature; the mod only spawns it. */
public class Salmon extends WaterAnimal {
    public Salmon(EntityType<? extends Salmon> type, Level level) {
        super(type, level);
    }
}
