// Stand-in for net.minecraft.server.TickTask of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server;

public class TickTask {
}
