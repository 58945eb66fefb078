// Stand-in for net.minecraft.world.level.block.state.properties.BooleanProperty of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property {
}
