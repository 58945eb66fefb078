// Stand-in for net.minecraft.util.valueproviders.UniformInt of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.util.valueproviders;

public class UniformInt {
}
