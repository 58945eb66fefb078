// Stand-in for net.neoforged.neoforge.event.server.ServerStartedEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Fired once the server has started. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
