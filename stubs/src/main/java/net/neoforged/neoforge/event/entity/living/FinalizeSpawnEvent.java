// Stand-in for net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.living;

public class FinalizeSpawnEvent extends net.neoforged.bus.api.Event {
}
