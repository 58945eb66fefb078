// Stand-in for net.minecraft.client.Camera of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client;

public class Camera {
}
