// Stand-in for net.minecraft.client.gui.components.DebugScreenOverlay of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.components;

/** The F3 screen; only whether it is open is kept. */
public class DebugScreenOverlay {
    private boolean renderDebug;

    public boolean showDebugScreen() {
        return renderDebug;
    }

    public void toggleOverlay() {
        renderDebug = !renderDebug;
    }
}
