// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

/** The local player's game mode as the client knows it. */
public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    public void setLocalMode(GameType localPlayerMode) {
        this.localPlayerMode = localPlayerMode;
    }

    /** Survival and adventure players can be hurt, so they get health and food bars. */
    public boolean canHurtPlayer() {
        return localPlayerMode == GameType.SURVIVAL || localPlayerMode == GameType.ADVENTURE;
    }
}
