// Stand-in for net.neoforged.neoforge.event.entity.EntityEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity;

public class EntityEvent extends net.neoforged.bus.api.Event {
    public static class Size extends EntityEvent {
    }
}
