// Stand-in for net.neoforged.neoforge.event.entity.player.PlayerInteractEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent extends net.neoforged.bus.api.Event {
    public static class EntityInteract extends PlayerInteractEvent {
    }
    public static class EntityInteractSpecific extends PlayerInteractEvent {
    }
    public static class LeftClickBlock extends PlayerInteractEvent {
    }
    public static class RightClickBlock extends PlayerInteractEvent {
    }
    public static class RightClickItem extends PlayerInteractEvent {
    }
}
