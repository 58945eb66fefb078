package net.cynelix.haki;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Observation haki's second trick: feeling whether nearby players and dummies are weaker,
 * equal or stronger. The range grows with the Observation level.
 *
 * <p>The server sends what a player feels; the client keeps it for tinting.
 */
public final class PowerSense {

    /** 0xRRGGBB, as {@code TextColor} wants it. */
    public static final int GREEN = 0x55FF55;
    public static final int YELLOW = 0xFFFF55;
    public static final int RED   = 0xFF5555;

    /**
     * Client side only. Each packet replaces the whole map, keyed by entity id.
     */
    private static final Map<Integer, Byte> CLIENT = new HashMap<>();

    private PowerSense() {}

    /** Sends what this player can currently feel. */
    static void sense(ServerPlayer viewer, HakiData data) {
        // For example, Observation level 5 gives a range of 27 blocks.
        double range =  12 + 3 * data.level(HakiType.OBSERVATION);
        float mine = PowerLevel.of(viewer);

        Map<Integer, Byte> found = new HashMap<>();
        // The box search excludes the viewer. Its corners reach past the range, so line 351 trims
        // the result to a sphere.
        for (Entity e : viewer.serverLevel().getEntities(viewer,
                viewer.getBoundingBox().inflate(range),
                e -> PowerLevel.measurable(e) && e.isAlive())) {
            if (e.distanceToSqr(viewer) > range * range) continue;
            found.put(e.getId(), PowerLevel.relation(mine, PowerLevel.of(e)));
        }

        // Both lists come from the same unchanged HashMap, so their orders match pair by pair.
        // When nothing is in range, empty lists clear the client's view.
        PacketDistributor.sendToPlayer(viewer,
                new HakiNetwork.ObservationSense(
                        found.keySet().stream().toList(),
                        found.values().stream().toList()));
    }

    public static void receive(List<Integer> ids, List<Byte> relations) {
        CLIENT.clear();
        // Pairs beyond the shorter list are dropped.
        for (int i = 0; i < ids.size() && i < relations.size(); i++) CLIENT.put(ids.get(i), relations.get(i));
    }

    public static void clear() {
        CLIENT.clear();
    }

    public static Byte relation(int entityId) {
        return CLIENT.get(entityId);
    }

    /** Colour to tint an entity, or null when nothing is felt on it. */
    public static Integer colourFor(int entityId) {
        Byte r = CLIENT.get(entityId);
        if (r == null) return null;
        // Any code other than WEAKER or EQUAL shows red.
        return r == PowerLevel.WEAKER ? GREEN : r == PowerLevel.EQUAL ? YELLOW : RED;
    }
}
