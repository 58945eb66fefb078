// Stand-in for net.neoforged.neoforge.client.event.MovementInputUpdateEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class MovementInputUpdateEvent extends net.neoforged.bus.api.Event {
}
