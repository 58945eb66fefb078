// Stand-in for net.neoforged.neoforge.event.entity.living.LivingFallEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.living;

public class LivingFallEvent extends net.neoforged.bus.api.Event {
}
