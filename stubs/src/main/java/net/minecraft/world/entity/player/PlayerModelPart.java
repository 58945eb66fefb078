// Stand-in for net.minecraft.world.entity.player.PlayerModelPart of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.player;

/** A part of the skin's outer layer that a player can show or hide in the skin settings. */
public enum PlayerModelPart {
    LEFT_SLEEVE(2),
    RIGHT_SLEEVE(3);

    private final int mask;

    PlayerModelPart(int bit) {
        this.mask = 1 << bit;
    }

    public int getMask() {
        return mask;
    }
}
