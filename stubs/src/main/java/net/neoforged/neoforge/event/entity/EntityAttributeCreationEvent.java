// Stand-in for net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity;

public class EntityAttributeCreationEvent extends net.neoforged.bus.api.Event {
}
