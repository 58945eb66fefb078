// Stand-in for net.minecraft.client.CameraType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client;

public enum CameraType {
}
