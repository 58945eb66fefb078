// Stand-in for net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.living;

public class LivingIncomingDamageEvent extends net.neoforged.bus.api.Event {
}
