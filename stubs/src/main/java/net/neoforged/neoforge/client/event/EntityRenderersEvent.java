// Stand-in for net.neoforged.neoforge.client.event.EntityRenderersEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent extends net.neoforged.bus.api.Event {
    public static class AddLayers extends EntityRenderersEvent {
    }
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
    }
    public static class RegisterRenderers extends EntityRenderersEvent {
    }
}
