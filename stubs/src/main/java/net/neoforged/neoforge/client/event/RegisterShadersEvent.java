// Stand-in for net.neoforged.neoforge.client.event.RegisterShadersEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RegisterShadersEvent extends net.neoforged.bus.api.Event {
}
