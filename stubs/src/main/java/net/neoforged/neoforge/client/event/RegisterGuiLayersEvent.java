// Stand-in for net.neoforged.neoforge.client.event.RegisterGuiLayersEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RegisterGuiLayersEvent extends net.neoforged.bus.api.Event {
}
