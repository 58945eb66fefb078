// Stand-in for net.neoforged.neoforge.client.event.RegisterMenuScreensEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RegisterMenuScreensEvent extends net.neoforged.bus.api.Event {
}
