// Stand-in for net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class CalculatePlayerTurnEvent extends net.neoforged.bus.api.Event {
}
