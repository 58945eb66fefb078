// Stand-in for net.minecraft.client.gui.screens.worldselection.CreateWorldScreen of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The create-world screen, over the state of the world being set up. */
public class CreateWorldScreen extends Screen {
    private final WorldCreationUiState uiState;

    protected CreateWorldScreen() {
        this(new WorldCreationUiState(java.util.List.of(), java.util.List.of()));
    }

    /** Stand-in: the game builds the state from the world-preset registry as it opens. */
    public CreateWorldScreen(WorldCreationUiState uiState) {
        super(Component.translatable("selectWorld.create"));
        this.uiState = uiState;
    }

    public WorldCreationUiState getUiState() {
        return uiState;
    }
}
