// Stand-in for net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.living;

public class LivingEntityUseItemEvent extends net.neoforged.bus.api.Event {
    public static class Finish extends LivingEntityUseItemEvent {
    }
    public static class Start extends LivingEntityUseItemEvent {
    }
}
