// Stand-in for net.neoforged.neoforge.client.event.ComputeFovModifierEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class ComputeFovModifierEvent extends net.neoforged.bus.api.Event {
}
