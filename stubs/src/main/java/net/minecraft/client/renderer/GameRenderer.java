// Stand-in for net.minecraft.client.renderer.GameRenderer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

/** Renders each frame; here it only owns the main camera. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }
}
