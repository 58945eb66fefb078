// Stand-in for net.minecraft.network.syncher.SynchedEntityData of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder<T, U> {
    }
}
