package net.cynelix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.neoforged.neoforge.common.NeoForge;

/**
 * Draws a wooden title sign on the title screen and moves the menu buttons
 * below it.
 */
public final class TitleScreenStyle {
    private TitleScreenStyle() {
    }

    private static final net.minecraft.resources.ResourceLocation SIGN =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "onepiece", "textures/gui/title_sign.png");

    private static final int TEX_W = 1024;
    private static final int TEX_H = 192;

    // sign geometry: top edge and largest height
    private static final int SIGN_TOP = 84;
    private static final int MAX_H = 48;

    /** 0 = sign hidden (too small a screen); else the sign's pixel height. */
    private static int signH;

    public static void register() {
        NeoForge.EVENT_BUS.addListener(TitleScreenStyle::onInit);
        NeoForge.EVENT_BUS.addListener(TitleScreenStyle::onRender);
    }

    /** Moves the menu buttons down below the sign, shrinking the sign when
     *  the screen lacks room. */
    private static void onInit(net.neoforged.neoforge.client.event.ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof net.minecraft.client.gui.screens.TitleScreen screen)) return;
        int height = screen.height;
        int firstRow = height / 4 + 32;                                  // top y of row 1, layout constants
        // Example at height 360: firstRow 122, lastBottom 248, room 98, shift 18, so the full 48
        // px sign is shown. At height 240, room is 8 and the sign would shrink to 8 px.
        int lastBottom = height / 4 + 32 + 22 + 72 + 12 + 20;           // bottom of the lowest row, layout constants
        int room = height - 14 - lastBottom;                             // keep 14 px free at the bottom
        int h = MAX_H;
        int shift = (SIGN_TOP + h + 8) - firstRow;                       // just below the sign's bottom
        if (shift > room) {                                              // small GUI: shrink so everything fits
            h -= (shift - room);
            shift = room;
        }
        // Below 20 px the sign is hidden and the buttons stay where vanilla placed them.
        if (h < 20) {                                                   // too small to show
            signH = 0;
            return;
        }
        signH = h;
        // When the sign already ends above the first row, nothing moves.
        if (shift <= 0) return;
        for (var child : event.getListenersList()) {
            if (child instanceof net.minecraft.client.gui.components.AbstractWidget w
                    && w.getY() >= firstRow - 1 && w.getY() < height - 12) { // menu rows + quit, not the copyright
                w.setY(w.getY() + shift);
            }
        }
    }

    private static void onRender(net.neoforged.neoforge.client.event.ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof net.minecraft.client.gui.screens.TitleScreen screen)
                || signH == 0) return;
        // Keeps the texture's 1024:192 aspect ratio; a 48 px tall sign is 256 px wide.
        int w = signH * TEX_W / TEX_H;
        RenderSystem.enableBlend();
        event.getGuiGraphics().blit(SIGN, screen.width / 2 - w / 2, SIGN_TOP,
                w, signH, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
        RenderSystem.disableBlend();
    }
}
