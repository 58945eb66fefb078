// Stand-in for net.neoforged.neoforge.event.level.ExplosionEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.level;

public class ExplosionEvent extends net.neoforged.bus.api.Event {
    public static class Detonate extends ExplosionEvent {
    }
}
