// Stand-in for net.neoforged.neoforge.client.event.RenderHandEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RenderHandEvent extends net.neoforged.bus.api.Event {
}
