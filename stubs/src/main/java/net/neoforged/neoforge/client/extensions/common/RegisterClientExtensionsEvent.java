// Stand-in for net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.extensions.common;

public class RegisterClientExtensionsEvent extends net.neoforged.bus.api.Event {
}
