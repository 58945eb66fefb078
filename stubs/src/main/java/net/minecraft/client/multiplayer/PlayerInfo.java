// Stand-in for net.minecraft.client.multiplayer.PlayerInfo of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.level.GameType;

/** A tab-list entry: who the player is, their game mode and how they look. */
public class PlayerInfo {
    private final GameProfile profile;
    private GameType gameMode = GameType.SURVIVAL;
    private PlayerSkin skin;

    public PlayerInfo(GameProfile profile, boolean enforceSecureChat) {
        this.profile = profile;
        this.skin = DefaultPlayerSkin.get(profile.getId());
    }

    public GameProfile getProfile() {
        return profile;
    }

    public GameType getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public PlayerSkin getSkin() {
        return skin;
    }

    /** The skin the server's profile gave (stand-in: set by the host). */
    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }
}
