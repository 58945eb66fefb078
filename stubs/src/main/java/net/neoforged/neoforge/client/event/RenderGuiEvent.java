// Stand-in for net.neoforged.neoforge.client.event.RenderGuiEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RenderGuiEvent extends net.neoforged.bus.api.Event {
    public static class Pre extends RenderGuiEvent {
    }
}
