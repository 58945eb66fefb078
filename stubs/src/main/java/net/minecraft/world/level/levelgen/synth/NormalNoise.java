// Stand-in for net.minecraft.world.level.levelgen.synth.NormalNoise of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen.synth;

public class NormalNoise {
    public static class NoiseParameters {
    }
}
