// Stand-in for net.neoforged.neoforge.client.event.RenderLevelStageEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent extends net.neoforged.bus.api.Event {
    public static class Stage extends RenderLevelStageEvent {
    }
}
