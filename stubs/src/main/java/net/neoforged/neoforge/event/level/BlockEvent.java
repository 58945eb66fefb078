// Stand-in for net.neoforged.neoforge.event.level.BlockEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.level;

public class BlockEvent extends net.neoforged.bus.api.Event {
    public static class BlockToolModificationEvent extends BlockEvent {
    }
    public static class BreakEvent extends BlockEvent {
    }
    public static class EntityPlaceEvent extends BlockEvent {
    }
}
