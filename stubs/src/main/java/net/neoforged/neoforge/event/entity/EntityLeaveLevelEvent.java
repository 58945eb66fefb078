// Stand-in for net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity;

public class EntityLeaveLevelEvent extends net.neoforged.bus.api.Event {
}
