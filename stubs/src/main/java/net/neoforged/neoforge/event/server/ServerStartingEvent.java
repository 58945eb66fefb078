// Stand-in for net.neoforged.neoforge.event.server.ServerStartingEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Fired while the server starts, before its levels tick. */
public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
