// Stand-in for net.minecraft.client.player.LocalPlayer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** The player this client controls: its connection to the server and its movement input. */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;
    public Input input = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, com.mojang.authlib.GameProfile profile,
                       ClientPacketListener connection) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** This is the player the client controls. */
    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
