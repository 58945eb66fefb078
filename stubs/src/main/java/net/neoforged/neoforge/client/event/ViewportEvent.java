// Stand-in for net.neoforged.neoforge.client.event.ViewportEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class ViewportEvent extends net.neoforged.bus.api.Event {
    public static class ComputeCameraAngles extends ViewportEvent {
    }
    public static class ComputeFov extends ViewportEvent {
    }
}
