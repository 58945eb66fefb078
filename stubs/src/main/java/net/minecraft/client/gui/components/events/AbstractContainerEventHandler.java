// Stand-in for net.minecraft.client.gui.components.events.AbstractContainerEventHandler of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.components.events;

import javax.annotation.Nullable;

/** Keeps the focused child and the dragging flag. */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    @Nullable
    private GuiEventListener focused;
    private boolean isDragging;

    @Override
    public final boolean isDragging() {
        return isDragging;
    }

    @Override
    public final void setDragging(boolean dragging) {
        this.isDragging = dragging;
    }

    @Nullable
    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }
}
