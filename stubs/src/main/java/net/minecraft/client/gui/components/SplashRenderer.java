// Stand-in for net.minecraft.client.gui.components.SplashRenderer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** The yellow splash text on the title screen. */
public class SplashRenderer {
    private final String splash;

    public SplashRenderer(String splash) {
        this.splash = splash;
    }

    /** Draws the splash beside the logo; the stand-in draws nothing. */
    public void render(GuiGraphics guiGraphics, int screenWidth, Font font, int color) {
    }
}
