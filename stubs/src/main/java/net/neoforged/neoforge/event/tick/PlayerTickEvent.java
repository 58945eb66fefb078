// Stand-in for net.neoforged.neoforge.event.tick.PlayerTickEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.tick;

public class PlayerTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends PlayerTickEvent {
    }
}
