/*
 * Keeps a snapshot for each player seen (name, bounty read from ProfileServer, and current biome
 * key) in overworld saved data. register installs two listeners that both feed note: one runs
 * every 200 server ticks for all online players, and one runs once at login. note replaces an
 * entry and marks the data dirty only when the snapshot differs. top ranks the positive bounties,
 * and load and save round-trip the map as a compound keyed by UUID string.
 */
package net.cynelix.profile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The last known bounty, name and biome of every player seen, kept as overworld saved
 * data so it survives restarts.
 */
public class BountyBoard extends SavedData {
    /**
     * Record equality compares all four fields, which note relies on to detect a change.
     */
    public record Wanted(UUID id, String name, long bounty, String biome) {
    }

    /**
     * This is the saved-data file name, so renaming it starts an empty board instead of reading
     * the existing one.
     */
    private static final String NAME = "onepiece_bounty_board";

    /**
     * Holds one entry per player UUID, and nothing in this class removes entries, so offline
     * players keep their last one.
     */
    private final Map<UUID, Wanted> wanted = new HashMap<>();

    public static BountyBoard get(MinecraftServer server) {
        // Returns the cached instance, or builds one through load if saved data exists and through
        // the constructor otherwise. The null data-fix type means no data fixing is applied.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BountyBoard::new, BountyBoard::load, null), NAME);
    }

    /** Refreshes every online player's entry every 200 ticks, and on login. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> {
            // This fires at server ticks 200, 400, 600 and so on, which is about every ten seconds
            // at 20 ticks per second.
            if (e.getServer().getTickCount() % 200 != 0) return;
            BountyBoard board = get(e.getServer());
            for (ServerPlayer p : e.getServer().getPlayerList().getPlayers()) board.note(p);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // The pattern match both filters and casts. Without a server there is no storage to
            // write to.
            if (e.getEntity() instanceof ServerPlayer p && p.getServer() != null) get(p.getServer()).note(p);
        });
    }

    /** Records the player's current entry; marks dirty only when something changed. */
    public void note(ServerPlayer player) {
        long bounty = ProfileServer.get(player).bounty();
        // A biome holder without a registry key falls back to minecraft:plains, so the stored
        // biome is never empty on this path.
        String biome = player.level().getBiome(player.blockPosition()).unwrapKey()
                .map(k -> k.location().toString()).orElse("minecraft:plains");
        Wanted now = new Wanted(player.getUUID(), player.getGameProfile().getName(), bounty, biome);
        // A first sighting gets null from the map and equals(null) is false, so new players are
        // always stored. Unchanged entries skip setDirty, so the periodic refresh does not force a
        // save each time.
        if (!now.equals(wanted.get(player.getUUID()))) {
            wanted.put(player.getUUID(), now);
            setDirty();
        }
    }

    public List<Wanted> top(int n) {
        // Zero and negative bounties are left off the board. The stream result is copied because
        // Stream.toList is unmodifiable and could not be sorted.
        List<Wanted> list = new ArrayList<>(wanted.values().stream().filter(w -> w.bounty() > 0).toList());
        // The highest bounty comes first. Ties keep the unspecified HashMap iteration order.
        list.sort(Comparator.comparingLong(Wanted::bounty).reversed());
        // Clamps n to the list size, so top(10) with 3 entries returns 3. n must not be negative,
        // or subList throws.
        return list.subList(0, Math.min(n, list.size()));
    }

    private static BountyBoard load(CompoundTag tag, HolderLookup.Provider provider) {
        BountyBoard board = new BountyBoard();
        for (String key : tag.getAllKeys()) {
            try {
                CompoundTag t = tag.getCompound(key);
                // The key is parsed after getCompound, so a malformed key loses only that entry. A
                // key holding a non-compound reads as empty, which gives a blank name and biome
                // and a zero bounty, so top hides it.
                UUID id = UUID.fromString(key);
                board.wanted.put(id, new Wanted(id, t.getString("Name"), t.getLong("Bounty"), t.getString("Biome")));
            } catch (IllegalArgumentException ignored) {
                // entries with a malformed key are skipped
            }
        }
        return board;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Writes the same layout load reads: a UUID string key per player, holding Name, Bounty
        // and Biome.
        wanted.forEach((id, w) -> {
            CompoundTag t = new CompoundTag();
            t.putString("Name", w.name());
            t.putLong("Bounty", w.bounty());
            t.putString("Biome", w.biome());
            tag.put(id.toString(), t);
        });
        return tag;
    }
}
