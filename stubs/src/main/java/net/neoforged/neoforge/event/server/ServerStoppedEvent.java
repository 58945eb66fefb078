// Stand-in for net.neoforged.neoforge.event.server.ServerStoppedEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent extends net.neoforged.bus.api.Event {
}
