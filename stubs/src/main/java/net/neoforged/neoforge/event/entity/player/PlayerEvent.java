// Stand-in for net.neoforged.neoforge.event.entity.player.PlayerEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent extends net.neoforged.bus.api.Event {
    public static class Clone extends PlayerEvent {
    }
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
    }
    public static class PlayerLoggedInEvent extends PlayerEvent {
    }
    public static class PlayerLoggedOutEvent extends PlayerEvent {
    }
    public static class PlayerRespawnEvent extends PlayerEvent {
    }
    public static class StartTracking extends PlayerEvent {
    }
}
