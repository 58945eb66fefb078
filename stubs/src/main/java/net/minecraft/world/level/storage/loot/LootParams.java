// Stand-in for net.minecraft.world.level.storage.loot.LootParams of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder<T, U> {
    }
}
