// Stand-in for net.neoforged.neoforge.event.RegisterCommandsEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent extends net.neoforged.bus.api.Event {
}
