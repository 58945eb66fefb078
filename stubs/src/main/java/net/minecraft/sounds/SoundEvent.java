// Stand-in for net.minecraft.sounds.SoundEvent of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.sounds;

public class SoundEvent {
}
