// Stand-in for net.minecraft.client.resources.sounds.AbstractTickableSoundInstance of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.resources.sounds;

public class AbstractTickableSoundInstance {
}
