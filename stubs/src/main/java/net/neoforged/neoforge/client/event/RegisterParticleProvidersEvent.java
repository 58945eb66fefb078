// Stand-in for net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RegisterParticleProvidersEvent extends net.neoforged.bus.api.Event {
}
