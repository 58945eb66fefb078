// Stand-in for net.neoforged.neoforge.event.level.PistonEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.level;

public class PistonEvent extends net.neoforged.bus.api.Event {
    public static class Pre extends PistonEvent {
    }
}
