// Stand-in for net.neoforged.neoforge.client.event.RenderLivingEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class RenderLivingEvent extends net.neoforged.bus.api.Event {
    public static class Post extends RenderLivingEvent {
    }
    public static class Pre extends RenderLivingEvent {
    }
}
