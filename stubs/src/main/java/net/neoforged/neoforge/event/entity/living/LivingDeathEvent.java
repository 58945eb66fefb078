// Stand-in for net.neoforged.neoforge.event.entity.living.LivingDeathEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent extends net.neoforged.bus.api.Event {
}
