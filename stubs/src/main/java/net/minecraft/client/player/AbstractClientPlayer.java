// Stand-in for net.minecraft.client.player.AbstractClientPlayer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
}
