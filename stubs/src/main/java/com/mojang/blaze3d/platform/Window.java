// Stand-in for com.mojang.blaze3d.platform.Window of the game (Minecraft 1.21.1): only what the mod uses.
package com.mojang.blaze3d.platform;

/** The game window's size; there is no real window, only its numbers. */
public final class Window {
    private int width;
    private int height;
    private double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale;
    }

    /** The window size in GUI pixels, rounded up as the game does. */
    public int getGuiScaledWidth() {
        int w = (int) (width / guiScale);
        return width / guiScale > w ? w + 1 : w;
    }

    public int getGuiScaledHeight() {
        int h = (int) (height / guiScale);
        return height / guiScale > h ? h + 1 : h;
    }

    public void setWindowed(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
