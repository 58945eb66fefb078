// Stand-in for net.minecraft.world.level.levelgen.DensityFunction of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    public static class ContextProvider {
    }
    public static class FunctionContext {
    }
    public static class NoiseHolder {
    }
    public static class Visitor {
    }
}
