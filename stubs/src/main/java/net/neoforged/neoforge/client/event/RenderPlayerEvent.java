// Stand-in for net.neoforged.neoforge.client.event.RenderPlayerEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RenderPlayerEvent extends net.neoforged.bus.api.Event {
    public static class Post extends RenderPlayerEvent {
    }
    public static class Pre extends RenderPlayerEvent {
    }
}
