// Stand-in for net.neoforged.neoforge.event.tick.ServerTickEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends ServerTickEvent {
    }
}
