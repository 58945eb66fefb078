// Stand-in for net.minecraft.world.level.saveddata.SavedData of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.saveddata;

public class SavedData {
    public static class Factory {
    }
}
