// Stand-in for net.neoforged.neoforge.event.tick.EntityTickEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.tick;

public class EntityTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends EntityTickEvent {
    }
    public static class Pre extends EntityTickEvent {
    }
}
