// Stand-in for net.neoforged.neoforge.event.entity.player.AttackEntityEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.player;

public class AttackEntityEvent extends net.neoforged.bus.api.Event {
}
