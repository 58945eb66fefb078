// Stand-in for net.minecraft.client.gui.screens.TitleScreen of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        this(false);
    }

    public TitleScreen(boolean fading) {
        super(Component.translatable("narrator.screen.title"));
    }
}
