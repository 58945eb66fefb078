// Stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

/** The player's inventory; the mod only borrows its live-entity portrait, which draws nothing here. */
public class InventoryScreen {
    private InventoryScreen() {
    }

    public static void renderEntityInInventoryFollowsAngle(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int scale,
                                                           float yOffset, float angleXComponent, float angleYComponent,
                                                           LivingEntity entity) {
    }

    public static void renderEntityInInventoryFollowsMouse(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int scale,
                                                           float yOffset, float mouseX, float mouseY, LivingEntity entity) {
    }
}
