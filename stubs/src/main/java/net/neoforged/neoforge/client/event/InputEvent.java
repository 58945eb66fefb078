// Stand-in for net.neoforged.neoforge.client.event.InputEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class InputEvent extends net.neoforged.bus.api.Event {
    public static class InteractionKeyMappingTriggered extends InputEvent {
    }
    public static class MouseScrollingEvent extends InputEvent {
    }
}
