// Stand-in for net.neoforged.neoforge.client.event.SelectMusicEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class SelectMusicEvent extends net.neoforged.bus.api.Event {
}
