// Stand-in for net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RegisterKeyMappingsEvent extends net.neoforged.bus.api.Event {
}
