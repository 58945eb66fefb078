// Stand-in for net.minecraft.client.multiplayer.ClientLevel of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
