// Stand-in for net.minecraft.client.gui.screens.worldselection.WorldCreationUiState of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

/**
 * What the create-world screen is setting up: here the world type, picked from the normal and
 * alternative preset lists (the first normal one to begin with).
 */
public class WorldCreationUiState {
    private final List<WorldTypeEntry> normalPresetList;
    private final List<WorldTypeEntry> altPresetList;
    private WorldTypeEntry worldType;

    /** Stand-in: the game reads the lists from the world-preset registry and its tags. */
    public WorldCreationUiState(List<WorldTypeEntry> normalPresetList, List<WorldTypeEntry> altPresetList) {
        this.normalPresetList = List.copyOf(normalPresetList);
        this.altPresetList = List.copyOf(altPresetList);
        this.worldType = normalPresetList.isEmpty() ? new WorldTypeEntry(null) : normalPresetList.get(0);
    }

    public List<WorldTypeEntry> getNormalPresetList() {
        return normalPresetList;
    }

    public List<WorldTypeEntry> getAltPresetList() {
        return altPresetList;
    }

    public WorldTypeEntry getWorldType() {
        return worldType;
    }

    public void setWorldType(WorldTypeEntry worldType) {
        this.worldType = worldType;
    }

    /** One choice of world type; a null preset is a custom one. */
    public record WorldTypeEntry(@Nullable Holder<WorldPreset> preset) {
    }
}
