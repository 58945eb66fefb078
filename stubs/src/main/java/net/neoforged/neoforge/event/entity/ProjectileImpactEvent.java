// Stand-in for net.neoforged.neoforge.event.entity.ProjectileImpactEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity;

public class ProjectileImpactEvent extends net.neoforged.bus.api.Event {
}
