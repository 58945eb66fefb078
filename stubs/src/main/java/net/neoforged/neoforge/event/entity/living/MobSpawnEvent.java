// Stand-in for net.neoforged.neoforge.event.entity.living.MobSpawnEvent of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.event.entity.living;

public class MobSpawnEvent extends net.neoforged.bus.api.Event {
    public static class PositionCheck extends MobSpawnEvent {
        public static class Result extends PositionCheck {
        }
    }
    public static class SpawnPlacementCheck extends MobSpawnEvent {
        public static class Result extends SpawnPlacementCheck {
        }
    }
}
