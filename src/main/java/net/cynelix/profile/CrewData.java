/*
 * Holds every crew plus per-player indexes in one overworld saved-data object. The crews map is
 * the main record, and crewOf is a reverse index from player to crew id. create, join, leave and
 * disband keep crewOf in step with each crew's members, and load rebuilds it from the rosters.
 * Invites, last-seen names and flag pixel arrays live in side maps. Each mutator here calls
 * setDirty, but edits made straight to the public Crew fields are saved only if something else
 * marks the data dirty.
 */
package net.cynelix.profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * All crews in the world: roster, flag, alliances, enemies, pending invites, and a
 * last-known-name table so a captain can read a roster that includes players who are
 * offline. Overworld saved data.
 */
public final class CrewData extends SavedData {
    /**
     * These are name length bounds for callers to check; create trims the name but does not check
     * its length.
     */
    public static final int MIN_NAME = 3;
    public static final int MAX_NAME = 24;

    /** Titles a captain can hand out to crew members. */
    public static final List<String> TITLES = List.of(
            "first_mate", "swordsman", "navigator", "sniper", "cook", "doctor",
            "archaeologist", "shipwright", "musician", "helmsman", "quartermaster", "lookout");

    /**
     * These are the two titles that title() derives itself instead of reading them from the titles
     * map.
     */
    public static final String CREWMATE = "crewmate";
    public static final String CAPTAIN = "captain";

    public static final class Crew {
        public final UUID id;
        public String name;
        public UUID captain;
        /**
         * The set keeps insertion order, so the captain added by the constructor comes first, and
         * leave promotes the earliest remaining member.
         */
        public final Set<UUID> members = new LinkedHashSet<>();
        /**
         * ally and breakAlliance update both crews together to keep this symmetric.
         */
        public final Set<UUID> allies = new LinkedHashSet<>(); // mutual
        /**
         * Unlike allies, enmity is stored only on the declaring crew.
         */
        public final Set<UUID> enemies = new LinkedHashSet<>();
        public final Set<UUID> allyRequests = new LinkedHashSet<>(); // received, awaiting answer
        public final Map<UUID, String> titles = new HashMap<>(); // sparse: members without an entry are crewmates

        /** The captain is always "captain"; everyone else has their assigned title or "crewmate". */
        public String title(UUID member) {
            // The captain check comes first, so a leftover titles entry for the captain is
            // ignored: a captain listed as cook still reads as captain.
            return member.equals(captain) ? CAPTAIN : titles.getOrDefault(member, CREWMATE);
        }

        Crew(UUID id, String name, UUID captain) {
            this.id = id;
            this.name = name;
            this.captain = captain;
            // Because the captain is added here, a crew is never built empty. load merges the
            // saved roster afterwards, and the set ignores the repeated captain.
            this.members.add(captain);
        }
    }

    /**
     * A linked map, so crews() and save list crews in creation order.
     */
    private final Map<UUID, Crew> crews = new LinkedHashMap<>();
    /**
     * Maps each player to their crew id, and must agree with every Crew.members.
     */
    private final Map<UUID, UUID> crewOf = new HashMap<>();
    /**
     * Maps each player to the ids of crews that invited them. dropInvite and disband remove sets
     * once they become empty.
     */
    private final Map<UUID, Set<UUID>> invites = new HashMap<>();
    /**
     * Last-known names are kept apart from membership, so they outlive leaving or disbanding.
     */
    private final Map<UUID, String> names = new HashMap<>();
    /** Flags under their map keys: "c:<uuid>" for crews, "p:<uuid>" for loners. */
    private final Map<String, byte[]> flags = new HashMap<>();

    public static CrewData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CrewData::new, CrewData::load, null),
                "onepiece_crews");
    }

    public List<Crew> crews() {
        // Returns a copy, so callers can loop over it while creating or disbanding crews.
        return new ArrayList<>(crews.values());
    }

    @Nullable
    public Crew crew(@Nullable UUID id) {
        // A null id means no crew, which lets crewOf pass a missing index entry straight through.
        return id == null ? null : crews.get(id);
    }

    @Nullable
    public Crew crewOf(UUID player) {
        return crew(crewOf.get(player));
    }

    public Set<UUID> invitesFor(UUID player) {
        // The fallback Set.of() is immutable, while a stored set is returned live.
        return invites.getOrDefault(player, Set.of());
    }

    public String name(UUID player) {
        // Players never passed to remember read as ?.
        return names.getOrDefault(player, "?");
    }

    public void remember(UUID player, String name) {
        // Map.put returns the previous name or null, so only a new or changed name marks the data
        // dirty.
        if (!name.equals(names.put(player, name))) setDirty();
    }

    @Nullable
    public Crew byName(String name) {
        // Matches the trimmed query case-insensitively and returns the first crew in creation
        // order. Because crews can share a name, later duplicates are unreachable here.
        for (Crew c : crews.values()) if (c.name.equalsIgnoreCase(name.trim())) return c;
        return null;
    }

    /** A crew member shares the crew's flag; a player without a crew has their own. */
    public String flagKey(UUID player) {
        Crew c = crewOf(player);
        // The key changes when a player joins or leaves, and while they are in a crew their own p:
        // flag stays stored but is not returned.
        return c != null ? "c:" + c.id : "p:" + player;
    }

    /** Loners paint their own flag; in a crew only the captain and the shipwright may. */
    public boolean mayPaint(UUID player) {
        Crew c = crewOf(player);
        // When titles are set through setTitle they are unique, so at most one member besides the
        // captain may paint.
        return c == null || c.captain.equals(player) || "shipwright".equals(c.titles.get(player));
    }

    public @Nullable byte[] flag(String key) {
        return flags.get(key);
    }

    public Map<String, byte[]> flags() {
        // Returns the live map, so writes through it bypass setFlag's clone and setDirty.
        return flags;
    }

    public void setFlag(String key, byte[] pixels) {
        // Cloning keeps later edits to the caller's buffer out of the stored flag. Pixels are not
        // checked here, only on load.
        flags.put(key, pixels.clone());
        setDirty();
    }

    /** "crewmate" clears the member's title; any other title is taken from whoever held it before. */
    public void setTitle(Crew crew, UUID member, String title) {
        if (CREWMATE.equals(title)) crew.titles.remove(member);
        else {
            // Removes the first holder of this title, so with setTitle as the only writer a title
            // has one holder: giving cook to B makes A read as crewmate.
            crew.titles.values().remove(title);
            crew.titles.put(member, title);
        }
        setDirty();
    }

    public Crew create(UUID captain, String name) {
        // The random id means two crews may share a name. crewOf is overwritten without leaving
        // any previous crew, so a player already in one must leave first.
        Crew c = new Crew(UUID.randomUUID(), name.trim(), captain);
        crews.put(c.id, c);
        crewOf.put(captain, c.id);
        invites.remove(captain); // pending invites no longer apply
        setDirty();
        return c;
    }

    public void invite(Crew crew, UUID player) {
        // A repeat invite from the same crew collapses into one entry in the set.
        invites.computeIfAbsent(player, k -> new LinkedHashSet<>()).add(crew.id);
        setDirty();
    }

    public void dropInvite(UUID player, UUID crew) {
        Set<UUID> s = invites.get(player);
        // The player's entry is dropped only when this removal emptied it, and setDirty runs even
        // when nothing was removed.
        if (s != null && s.remove(crew) && s.isEmpty()) invites.remove(player);
        setDirty();
    }

    public void join(Crew crew, UUID player) {
        crew.members.add(player);
        // Like create, join does not remove the player from a previous crew.
        crewOf.put(player, crew.id);
        invites.remove(player); // remaining invites are void once in a crew
        setDirty();
    }

    public void leave(UUID player) {
        Crew c = crewOf(player);
        if (c == null) return;
        c.members.remove(player);
        c.titles.remove(player); // the title leaves with the member
        crewOf.remove(player);
        // An empty crew is disbanded rather than left without a captain.
        if (c.members.isEmpty()) disband(c);
        else if (c.captain.equals(player)) {
            // The earliest-added remaining member becomes captain: with members [A, B, C], A
            // leaving makes B captain.
            c.captain = c.members.iterator().next();
            c.titles.remove(c.captain); // the new captain drops any previous title
        }
        setDirty();
    }

    public void disband(Crew crew) {
        // The index entries are cleared, but crew.members is left as is, so the removed Crew
        // object still lists its members.
        for (UUID m : crew.members) crewOf.remove(m);
        crews.remove(crew.id);
        flags.remove("c:" + crew.id); // the flag goes down with the crew
        // Other crews' references are purged so none points at a removed id.
        for (Crew other : crews.values()) {
            other.allies.remove(crew.id);
            other.enemies.remove(crew.id);
            other.allyRequests.remove(crew.id);
        }
        invites.values().forEach(s -> s.remove(crew.id));
        // Players whose only invite came from this crew lose their invites entry entirely.
        invites.values().removeIf(Set::isEmpty);
        setDirty();
    }

    public void requestAlliance(Crew from, Crew to) {
        // Only the receiving crew stores the request, and ally clears requests in both directions.
        to.allyRequests.add(from.id);
        setDirty();
    }

    public void ally(Crew a, Crew b) {
        a.allyRequests.remove(b.id);
        b.allyRequests.remove(a.id);
        a.enemies.remove(b.id);
        b.enemies.remove(a.id);
        // Allying also ends enmity both ways, so these methods never leave two crews both allied
        // and enemies.
        a.allies.add(b.id);
        b.allies.add(a.id);
        setDirty();
    }

    public void breakAlliance(Crew a, Crew b) {
        a.allies.remove(b.id);
        b.allies.remove(a.id);
        setDirty();
    }

    public void declareEnemy(Crew from, Crew to) {
        // Any alliance is broken on both sides and pending requests in either direction are
        // cancelled before the enmity is recorded.
        breakAlliance(from, to);
        from.allyRequests.remove(to.id);
        to.allyRequests.remove(from.id);
        from.enemies.add(to.id); // one-sided
        setDirty();
    }

    public void endEnmity(Crew from, Crew to) {
        // Only the caller's side is cleared, so the other crew's declaration stands.
        from.enemies.remove(to.id);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Crew c : crews.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", c.id);
            t.putString("Name", c.name);
            t.putUUID("Captain", c.captain);
            t.put("Members", uuids(c.members));
            t.put("Allies", uuids(c.allies));
            t.put("Enemies", uuids(c.enemies));
            t.put("AllyRequests", uuids(c.allyRequests));
            CompoundTag titles = new CompoundTag();
            c.titles.forEach((m, title) -> titles.putString(m.toString(), title));
            t.put("Titles", titles);
            list.add(t);
        }
        tag.put("Crews", list);
        CompoundTag inv = new CompoundTag();
        invites.forEach((p, s) -> inv.put(p.toString(), uuids(s)));
        tag.put("Invites", inv);
        CompoundTag nm = new CompoundTag();
        names.forEach((p, n) -> nm.putString(p.toString(), n));
        tag.put("Names", nm);
        CompoundTag fl = new CompoundTag();
        flags.forEach(fl::putByteArray);
        tag.put("Flags", fl);
        return tag;
    }

    private static CrewData load(CompoundTag tag, HolderLookup.Provider registries) {
        CrewData d = new CrewData();
        // 10 is the NBT compound type id. getList yields an empty list if Crews is missing or of
        // another type.
        for (Tag e : tag.getList("Crews", 10)) {
            CompoundTag t = (CompoundTag) e;
            Crew c = new Crew(t.getUUID("Id"), t.getString("Name"), t.getUUID("Captain"));
            // 11 is the int-array tag type that NbtUtils.createUUID writes.
            c.members.addAll(readUuids(t.getList("Members", 11)));
            c.allies.addAll(readUuids(t.getList("Allies", 11)));
            c.enemies.addAll(readUuids(t.getList("Enemies", 11)));
            c.allyRequests.addAll(readUuids(t.getList("AllyRequests", 11)));
            CompoundTag titles = t.getCompound("Titles");
            for (String k : titles.getAllKeys()) c.titles.put(UUID.fromString(k), titles.getString(k));
            d.crews.put(c.id, c);
            // crewOf is never saved and is rebuilt here from the rosters. A player listed in two
            // crews ends up indexed to the later one.
            for (UUID m : c.members) d.crewOf.put(m, c.id);
        }
        CompoundTag inv = tag.getCompound("Invites");
        for (String k : inv.getAllKeys())
            d.invites.put(UUID.fromString(k), new LinkedHashSet<>(readUuids(inv.getList(k, 11))));
        CompoundTag nm = tag.getCompound("Names");
        for (String k : nm.getAllKeys()) d.names.put(UUID.fromString(k), nm.getString(k));
        CompoundTag fl = tag.getCompound("Flags");
        for (String k : fl.getAllKeys()) {
            // Flags are screened only here, on load. setFlag accepts any array.
            byte[] px = JollyRoger.valid(fl.getByteArray(k));
            if (px != null) d.flags.put(k, px); // invalid flags are dropped
        }
        return d;
    }

    private static ListTag uuids(Set<UUID> set) {
        ListTag l = new ListTag();
        // The set's iteration order is kept in the list, so linked sets round-trip unchanged.
        for (UUID u : set) l.add(NbtUtils.createUUID(u));
        return l;
    }

    private static List<UUID> readUuids(ListTag l) {
        List<UUID> out = new ArrayList<>();
        for (Tag t : l) out.add(NbtUtils.loadUUID(t));
        return out;
    }
}
