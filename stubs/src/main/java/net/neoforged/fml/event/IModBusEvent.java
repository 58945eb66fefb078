// Stand-in for net.neoforged.fml.event.IModBusEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml.event;

/** Marks an event that is posted on a mod's own bus. */
public interface IModBusEvent {
}
