// Stand-in for net.minecraft.sounds.SoundSource of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.sounds;

public enum SoundSource {
}
