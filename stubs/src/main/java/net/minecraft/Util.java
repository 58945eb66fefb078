// Stand-in for net.minecraft.Util of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft;

/** Odd helpers of the game. */
public final class Util {
    private Util() {
    }

    /** A monotonic clock in milliseconds (for animation timing). */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }
}
