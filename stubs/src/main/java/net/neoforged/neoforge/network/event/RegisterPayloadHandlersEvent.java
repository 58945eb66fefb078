// Stand-in for net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {
}
