// Stand-in for net.neoforged.neoforge.event.entity.EntityJoinLevelEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent extends net.neoforged.bus.api.Event {
}
