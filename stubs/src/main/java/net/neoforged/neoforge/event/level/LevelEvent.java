// Stand-in for net.neoforged.neoforge.event.level.LevelEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.level;

public class LevelEvent extends net.neoforged.bus.api.Event {
    public static class CreateSpawnPosition extends LevelEvent {
    }
}
