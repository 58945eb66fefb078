// Stand-in for net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.living;

public class LivingChangeTargetEvent extends net.neoforged.bus.api.Event {
}
