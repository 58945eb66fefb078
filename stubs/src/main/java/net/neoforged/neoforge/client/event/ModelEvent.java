// Stand-in for net.neoforged.neoforge.client.event.ModelEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.event;

public class ModelEvent extends net.neoforged.bus.api.Event {
    public static class RegisterAdditional extends ModelEvent {
    }
}
