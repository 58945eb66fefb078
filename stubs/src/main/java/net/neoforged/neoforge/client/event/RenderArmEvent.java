// Stand-in for net.neoforged.neoforge.client.event.RenderArmEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RenderArmEvent extends net.neoforged.bus.api.Event {
}
