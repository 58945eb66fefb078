// Stand-in for net.minecraft.client.gui.screens.ConfirmScreen of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.network.chat.Component;

/**
 * A yes/no question; the answer goes to the callback. The game keeps the callback protected; the
 * mod reads it from outside, so it is public here (see the access transformer).
 */
public class ConfirmScreen extends Screen {
    public final BooleanConsumer callback;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }
}
