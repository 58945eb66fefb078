// Stand-in for net.neoforged.neoforge.client.event.RenderGuiLayerEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RenderGuiLayerEvent extends net.neoforged.bus.api.Event {
    public static class Pre extends RenderGuiLayerEvent {
    }
}
