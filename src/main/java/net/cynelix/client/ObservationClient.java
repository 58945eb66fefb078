/*
 * Keeps static client state for two Observation abilities and registers the handlers that drive
 * them. Each client tick eases the zoom toward a scroll-set target while Z is held with enough
 * Observation, toggles ore sense on N presses, and, while ore sense and Observation are both on,
 * rescans a sphere around the player once a second. The scan goes through nearestVeins, and rescan
 * diffs the result against MARKERS, adding or discarding client-side OreMarker entities with
 * negative ids. The FOV and turn handlers read the zoom each frame, and the scroll handler changes
 * the target only while zooming.
 */
package net.cynelix.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.cynelix.entity.ModEntities;
import net.cynelix.entity.OreMarker;
import org.lwjgl.glfw.GLFW;

/** Client-side Observation senses: a scroll-adjustable zoom (Key Z) and an
 *  ore sense (Key N) that marks the nearest ore veins with client-only
 *  marker entities (real blocks stay untouched). */
public final class ObservationClient {

    private static final String CATEGORY = "key.categories.onepiece";

    public static final KeyMapping ZOOM_KEY =
            new KeyMapping("key.onepiece.zoom", GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping ORE_KEY =
            new KeyMapping("key.onepiece.ore_sense", GLFW.GLFW_KEY_N, CATEGORY);

    /** Observation rank needed to zoom at all. */
    public static final int ZOOM_LEVEL = 6;
    /** Observation rank needed for ore-sense. */
    public static final int ORE_LEVEL = 9;

    /** Nearest ore veins shown, measured from the player. */
    private static final int MAX_VEINS = 5;

    /**
     * zoomTarget is the magnification chosen by scrolling, kept within 2 to 10; zoom is the
     * current value and zoomO the value one tick earlier, for frame interpolation.
     */
    private static float zoomTarget = 4f;
    private static float zoom = 1f;
    private static float zoomO = 1f;
    /**
     * Toggled by N; cleared on logging out and whenever the Observation level falls below
     * ORE_LEVEL.
     */
    private static boolean oreSense;

    /** The marker entity per ore block; diffed on every rescan. */
    private static final Map<BlockPos, OreMarker> MARKERS = new HashMap<>();
    /**
     * The level the markers were added to; on a level change the map is simply forgotten rather
     * than removing entities from the new level.
     */
    private static ClientLevel markersIn;
    /**
     * Counts downward from a large negative start, so each marker gets its own id; it is never
     * reset.
     */
    private static int nextId = -2000000;

    private ObservationClient() {
    }

    public static void register(IEventBus modEventBus) {
        // Key mappings are registered on the mod bus; the per-tick and input handlers go on the
        // game bus.
        modEventBus.addListener((RegisterKeyMappingsEvent event) -> {
            event.register(ZOOM_KEY);
            event.register(ORE_KEY);
        });
        NeoForge.EVENT_BUS.addListener(ObservationClient::onTick);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> oreSense = false);
        NeoForge.EVENT_BUS.addListener(ObservationClient::onFov);
        NeoForge.EVENT_BUS.addListener(ObservationClient::onTurn);
        NeoForge.EVENT_BUS.addListener(ObservationClient::onScroll);
    }

    private static int observation() {
        return HakiClient.observationLevel();
    }

    private static boolean zooming() {
        Minecraft mc = Minecraft.getInstance();
        // Zoom needs a player, no open screen, the key held, and Observation at ZOOM_LEVEL or
        // higher.
        return mc.player != null && mc.screen == null
                && ZOOM_KEY.isDown() && observation() >= ZOOM_LEVEL;
    }

    private static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        zoomO = zoom;
        // Eases halfway each tick: from 1 toward 4 it goes 2.5, 3.25, 3.625; on release it decays
        // back and snaps to 1 once within 0.01.
        zoom += ((zooming() ? zoomTarget : 1f) - zoom) * 0.5f;
        if (Math.abs(zoom - 1f) < 0.01f) {
            zoom = 1f;
        }
        // consumeClick runs first, so a press is consumed even at a high enough level, and at most
        // one queued press is handled per tick; only a too-low level shows the message.
        if (ZOOM_KEY.consumeClick() && mc.player != null
                && observation() < ZOOM_LEVEL) {
            mc.player.displayClientMessage(
                    Component.translatable("haki.onepiece.needs_observation", ZOOM_LEVEL), true);
        }
        // Drains every queued press; each one toggles, so two presses in one tick cancel out.
        while (ORE_KEY.consumeClick() && mc.player != null) {
            if (observation() < ORE_LEVEL) {
                mc.player.displayClientMessage(
                        Component.translatable("haki.onepiece.needs_observation", ORE_LEVEL), true);
            } else {
                oreSense = !oreSense;
                mc.player.displayClientMessage(Component.translatable(
                        oreSense ? "haki.onepiece.ore_sense_on" : "haki.onepiece.ore_sense_off"), true);
            }
        }
        // Checked before the null return, so leaving a world also forgets the markers.
        if (mc.level != markersIn) {
            MARKERS.clear();
            markersIn = mc.level;
        }
        if (mc.level == null || mc.player == null) {
            return;
        }
        if (oreSense && observation() < ORE_LEVEL) {
            oreSense = false;
        }
        // Markers stay only while Observation itself is switched on; otherwise they are removed on
        // the next tick.
        boolean on = oreSense && HakiClient.observationOn();
        if (on) {
            // Every 20 ticks; radius 16 at level 10 or more, else 12.
            if (mc.player.tickCount % 20 == 0) {
                rescan(mc.level, mc.player.blockPosition(), observation() >= 10 ? 16 : 12);
            }
        } else if (!MARKERS.isEmpty()) {
            clearMarkers(mc.level);
        }
    }

    private static boolean isOre(BlockState state) {
        // Any block in the ores tag except netherite scrap.
        return state.is(Tags.Blocks.ORES) && !state.is(Tags.Blocks.ORES_NETHERITE_SCRAP);
    }

    /** Diff the ore in range against the live markers: new blocks get a
     *  marker, blocks no longer kept lose theirs. */
    private static void rescan(ClientLevel level, BlockPos centre, int r) {
        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps the sphere inside the cube; r = 12 loops 15625 positions, of which
                    // roughly 7200 are kept.
                    if (dx * dx + dy * dy + dz * dz > r * r) {
                        continue;
                    }
                    p.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    if (isOre(level.getBlockState(p))) {
                        // A copy is needed because p is mutated on every iteration.
                        found.add(p.immutable());
                    }
                }
            }
        }
        // Only the nearest few veins, each taken whole.
        found = nearestVeins(found, centre);
        Set<BlockPos> keep = new HashSet<>(found);
        // Discards each entity in the same pass that drops its map entry, keeping the map and the
        // level in step.
        MARKERS.entrySet().removeIf(e -> {
            if (keep.contains(e.getKey())) {
                return false;
            }
            level.removeEntity(e.getValue().getId(), Entity.RemovalReason.DISCARDED);
            return true;
        });
        for (BlockPos pos : found) {
            if (MARKERS.containsKey(pos)) {
                continue;
            }
            OreMarker marker = new OreMarker(ModEntities.ORE_MARKER.get(), level);
            // The id is set before addEntity, so the level registers the marker under it.
            marker.setId(nextId--);
            // Centred on the block, just above its base.
            marker.setPos(pos.getX() + 0.5, pos.getY() + 0.05, pos.getZ() + 0.5);
            level.addEntity(marker);
            MARKERS.put(pos, marker);
        }
    }

    /** Group the scan into connected veins (ore blocks touching in any
     *  direction, diagonals included), rank them by their nearest block's
     *  distance to the player, and take every block of the {@link #MAX_VEINS}
     *  nearest — so a vein never renders half-marked. */
    private static List<BlockPos> nearestVeins(List<BlockPos> ores, BlockPos centre) {
        Set<BlockPos> left = new HashSet<>(ores);
        List<List<BlockPos>> veins = new ArrayList<>();
        for (BlockPos start : ores) {
            // A false result means an earlier vein already claimed this block.
            if (!left.remove(start)) {
                continue;
            }
            List<BlockPos> vein = new ArrayList<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(start);
            while (!queue.isEmpty()) {
                BlockPos p = queue.poll();
                vein.add(p);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            BlockPos n = p.offset(dx, dy, dz);
                            // Removing from left both tests membership and marks the block
                            // visited; the centre offset was already removed.
                            if (left.remove(n)) {
                                queue.add(n);
                            }
                        }
                    }
                }
            }
            veins.add(vein);
        }
        // Veins are ordered by the squared distance of their closest block; ties keep scan order,
        // since List.sort is stable.
        veins.sort(java.util.Comparator.comparingDouble(v -> closest(v, centre)));
        List<BlockPos> out = new ArrayList<>();
        // With fewer than MAX_VEINS veins, all of them are taken.
        for (int i = 0; i < Math.min(MAX_VEINS, veins.size()); i++) {
            out.addAll(veins.get(i));
        }
        return out;
    }

    private static double closest(List<BlockPos> vein, BlockPos centre) {
        double best = Double.MAX_VALUE;
        for (BlockPos p : vein) {
            best = Math.min(best, p.distSqr(centre));
        }
        return best;
    }

    private static void clearMarkers(ClientLevel level) {
        // Removes every marker entity from the level before emptying the map.
        for (OreMarker m : MARKERS.values()) {
            level.removeEntity(m.getId(), Entity.RemovalReason.DISCARDED);
        }
        MARKERS.clear();
    }

    private static float zoomNow(float partial) {
        // Linear blend between the previous and current tick, with partial running from 0 to 1.
        return zoomO + (zoom - zoomO) * partial;
    }

    private static void onFov(ViewportEvent.ComputeFov event) {
        if (!event.usedConfiguredFov()) {
            return;          // only the world view, not the held-item render
        }
        float z = zoomNow((float) event.getPartialTick());
        if (z > 1.01f) {
            // Divides the field of view by the zoom; e.g. zoom 4 turns 70 degrees into 17.5.
            event.setFOV(event.getFOV() / z);
        }
    }

    private static void onTurn(CalculatePlayerTurnEvent event) {
        if (zoom > 1.01f) {
            // Sensitivity is divided by the square root of the tick zoom, so zoom 4 halves it.
            event.setMouseSensitivity(event.getMouseSensitivity() / Math.sqrt(zoom));
        }
    }

    private static void onScroll(InputEvent.MouseScrollingEvent event) {
        if (!zooming() || event.getScrollDeltaY() == 0) {
            return;
        }
        // Scrolling up multiplies by 1.25 and down by 0.8, e.g. 4 becomes 5 then 6.25, clamped to
        // 2..10; cancelling keeps the scroll from reaching the game's own handling.
        zoomTarget = Math.max(2f, Math.min(10f,
                zoomTarget * (event.getScrollDeltaY() > 0 ? 1.25f : 0.8f)));
        event.setCanceled(true);
    }
}
