// Stand-in for net.minecraft.client.resources.SplashManager of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.resources;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.util.RandomSource;

/**
 * Holds the title-screen splash texts and picks one each time the title screen opens. The texts
 * come from the game's resources, which the stand-in does not load, so it holds none.
 */
public class SplashManager {
    private static final RandomSource RANDOM = RandomSource.create();
    private final List<String> splashes = new ArrayList<>();

    /** A random one of the splash texts, or null when there are none. */
    @Nullable
    public SplashRenderer getSplash() {
        return splashes.isEmpty() ? null : new SplashRenderer(splashes.get(RANDOM.nextInt(splashes.size())));
    }
}
