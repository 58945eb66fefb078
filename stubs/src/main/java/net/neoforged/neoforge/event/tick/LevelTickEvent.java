// Stand-in for net.neoforged.neoforge.event.tick.LevelTickEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.tick;

public class LevelTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends LevelTickEvent {
    }
}
