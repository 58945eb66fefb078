package net.cynelix.fruit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.UnknownNullability;

/**
 * All Devil Fruit state attached to a player: the owned fruits with their
 * levels and mastery, the skill loadouts, the equipped gear, cooldowns and the
 * Revive state.
 */
public class FruitData implements INBTSerializable<CompoundTag> {
    /** Slots per loadout (outside and inside the room). */
    public static final int SLOTS = 3;

    /** Owned fruits. A fruit is held if and only if it has an entry here. */
    private final Map<DevilFruit, Integer> level = new EnumMap<>(DevilFruit.class);

    /** Per-fruit mastery toward the next level. XP belongs to the fruit, not
     *  the player. */
    private final Map<DevilFruit, Float> mastery = new EnumMap<>(DevilFruit.class);

    /** The slot-bound loadout (skill slots 1-3), or null = empty. */
    private final Ability[] loadout = new Ability[SLOTS];

    /** The room-bound loadout (skill slots 4-6), shown on the bar while the
     *  Room gear is equipped. */
    private final Ability[] roomLoadout = new Ability[SLOTS];

    /** Which transformation gear is equipped, or null = nothing equipped. */
    private Ability gear;

    /** Per-ability cooldown, in ticks remaining (0 = ready). */
    private final Map<Ability, Integer> cooldowns = new EnumMap<>(Ability.class);

    /** Revive state: 0 normal, 1 ghost, 2 revived. */
    private int reviveState;

    /** The Revive decay counter. */
    private int decay;

    /** The linked body's id, or null. */
    private UUID body;

    /** The soul mode, or -1 if unset. */
    private int soulMode = -1;

    /** The stored soul position. */
    private double soulX, soulY, soulZ;
    /** The dimension of the stored soul position. */
    private String soulDim = "";

    /** Revive flags: youth and forfeit. */
    private boolean youth, forfeit;

    /** Ticks of the active gear left. */
    private int gearTicks;

    /** The equipped gear's starting ticks. */
    private int gearFull;

    /** The youth flag. */
    public boolean youth() {
        return youth;
    }

    public void setYouth(boolean youth) {
        this.youth = youth;
    }

    /** The forfeit flag. */
    public boolean forfeit() {
        return forfeit;
    }

    public void setForfeit(boolean forfeit) {
        this.forfeit = forfeit;
    }

    /** Whether the Revive state is revived (2). */
    public boolean revived() { return reviveState == 2; }

    /** Whether the player is in the ghost state (reviveState == 1). */
    public boolean ghost() { return reviveState == 1; }

    /** The Revive state: 0 normal, 1 ghost, 2 revived. */
    public int reviveState() { return reviveState; }

    /** The decay counter. */
    public int decay() { return decay; }

    /** The linked body's id, or null. */
    public UUID body() { return body; }

    /** Sets the Revive state. */
    public void setRevive(int state, int decay, UUID body) {
        this.reviveState = state;
        this.decay = decay;
        this.body = body;
    }

    /** The soul mode, or -1 if unset. */
    public int soulMode() { return soulMode; }

    /** The remembered soul position [x, y, z]. */
    public double[] soulBody() { return new double[] { soulX, soulY, soulZ }; }

    /** The dimension of the stored soul position. */
    public String soulDim() { return soulDim; }

    /** Sets the soul memory. */
    public void setSoul(int mode, double x, double y, double z, String dim) {
        this.soulMode = mode;
        this.soulX = x;
        this.soulY = y;
        this.soulZ = z;
        this.soulDim = dim;
    }

    /** Whether this player holds any awakened Devil Fruit. */
    public boolean hasAny() {
        return !level.isEmpty();
    }


    /** Whether this player awakened the given fruit. */
    public boolean has(DevilFruit fruit) {
        return level.containsKey(fruit);
    }

    /** Every awakened fruit. */
    public List<DevilFruit> fruits() { return new ArrayList<>(level.keySet()); }

    /** The fruit's level, capped at 10. */
    public int level(DevilFruit fruit) {
        // Ability checks go through this capped value, so a fruit at raw level 37 unlocks the same
        // moves as one at 10. Mastery and storage use rawLevel.
        return Math.min(rawLevel(fruit), 10);
    }

    /** The fruit's uncapped level. */
    public int rawLevel(DevilFruit fruit) {
        return level.getOrDefault(fruit, 0);
    }

    /** How much mastery this fruit has toward its next level. */
    public float mastery(DevilFruit fruit) {
        return mastery.getOrDefault(fruit, 0f);
    }

    /** The level is clamped to 0-100 and the mastery reset; 0 un-awakens the
     *  fruit, which also wipes the slots and gear of that fruit. */
    public void setLevel(DevilFruit fruit, int lvl) {
        // For example, 150 becomes 100 and -3 becomes 0, which un-awakens the fruit. Any non-zero
        // level drops the fruit's stored mastery back to 0.
        int clamped = Math.max(0, Math.min(100, lvl));
        if (clamped == 0) {
            level.remove(fruit);
            mastery.remove(fruit);
            for (int i = 0; i < SLOTS; i++) {
                if (loadout[i] != null && loadout[i].fruit() == fruit) {
                    loadout[i] = null;
                }
            }
            for (int i = 0; i < SLOTS; i++) {
                if (roomLoadout[i] != null && roomLoadout[i].fruit() == fruit) {
                    roomLoadout[i] = null;
                }
            }
            if (gear != null && gear.fruit() == fruit) {
                gear = null;
            }
            // Un-awakening Revive resets the state, decay and body link. The soul memory and the
            // youth and forfeit flags are kept.
            if (fruit == DevilFruit.REVIVE_REVIVE) {
                decay = 0;
                reviveState = 0;
                body = null;
            }
        } else {
            level.put(fruit, clamped);
            mastery.put(fruit, 0f);
        }
        // This runs on both branches. Slots freed by an un-awakening are refilled from the other
        // owned fruits, and a raised level can place newly unlocked moves.
        fillEmptySlots();
    }

    /** Adds mastery XP to an owned fruit, carrying overflow up through the
     *  levels up to 100. Returns whether the fruit levelled up at least once. */
    public boolean addMastery(DevilFruit fruit, float amount) {
        // A fruit that is not owned, or already at 100, gains nothing and the amount is lost.
        if (!has(fruit) || rawLevel(fruit) >= DevilFruit.MAX_LEVEL) {
            return false;
        }
        float m = mastery(fruit) + amount;
        int lvl = rawLevel(fruit);
        boolean up = false;
        // Overflow carries across several levels in one call. For example, if xpToNext gave 10 and
        // then 12, adding 25 from 0 would gain two levels with 3 left over. A negative amount only
        // lowers the stored mastery, because levels never drop here.
        while (lvl < DevilFruit.MAX_LEVEL
                && m >= DevilFruit.xpToNext(lvl)) {
            m -= DevilFruit.xpToNext(lvl);
            lvl++;
            up = true;
        }
        level.put(fruit, lvl);
        // At 100 the leftover is discarded, so a maxed fruit always stores 0 mastery.
        mastery.put(fruit, lvl >= DevilFruit.MAX_LEVEL ? 0f : m);
        if (up) {
            // Slots only need refilling when a level was gained, since that is the only way new
            // moves unlock here.
            fillEmptySlots();
        }
        return up;
    }

    /** Whether {@code ability} is usable: its fruit is owned and high enough
     *  level. Non-passive Revive moves also need the revived state. */
    public boolean unlocked(Ability ability) {
        // This is checked before ownership: active Revive moves stay locked outside the revived
        // state (2), even at a high enough level.
        if (ability.fruit() == DevilFruit.REVIVE_REVIVE && !ability.passive()
                && reviveState != 2) {
            return false;
        }
        return has(ability.fruit()) && level(ability.fruit()) >= ability.level();
    }


    /** Every unlocked ability (for hotbar assignment). */
    public List<Ability> unlockedAbilities() {
        List<Ability> out = new ArrayList<>();
        // The list follows Ability declaration order, which is what makes slot filling
        // deterministic.
        for (Ability a : Ability.values()) {
            if (unlocked(a)) {
                out.add(a);
            }
        }
        return out;
    }

    /** Flat slot index: 0-2 outside, 3-5 inside the room. */
    public Ability slot(int i) {
        // For example, flat index 4 maps to roomLoadout[1]. Any index outside 0-5 returns null.
        if (i >= SLOTS && i < 2 * SLOTS) {
            return roomLoadout[i - SLOTS];
        }
        return (i < 0 || i >= SLOTS) ? null : loadout[i];
    }

    /** Binds a move to a flat slot (0-2 outside, 3-5 room). Locked moves,
     *  passives, form moves and moves whose room need doesn't match the slot
     *  are refused. A move already in that loadout leaves its old slot. */
    public void setSlot(int i, Ability ability) {
        // An out-of-range index is ignored without an error.
        if (i < 0 || i >= 2 * SLOTS) {
            return;
        }
        boolean room = i >= SLOTS;
        Ability[] slots = room ? roomLoadout : loadout;
        // Null clears the slot and skips every check.
        if (ability != null) {
            if (!unlocked(ability) || ability.form() != null
                    || ability.passive() || ability.needsRoom() != room) {
                return;
            }
            // Remove the move from its old slot in this loadout.
            for (int j = 0; j < SLOTS; j++) {
                if (slots[j] == ability) {
                    slots[j] = null;
                }
            }
        }
        // For example, i = 5 writes roomLoadout[2]. The room check above keeps a move from ever
        // sitting in both loadouts.
        slots[room ? i - SLOTS : i] = ability;
    }

    /** Moves room-bound moves out of the outside loadout, then puts every
     *  unlocked move that isn't placed yet into the first empty slot of its
     *  own loadout. Occupied slots are never overwritten. */
    public void fillEmptySlots() {
        // Room-bound moves are moved first, so the fill pass below sees the room slots they took.
        for (int i = 0; i < SLOTS; i++) {
            if (loadout[i] != null && loadout[i].needsRoom()) {
                Ability a = loadout[i];
                loadout[i] = null;
                // It needs room: move it to a free room slot (unless it's
                // already there); it's dropped if the room loadout is full.
                boolean inRoom = false;
                for (int j = 0; j < SLOTS; j++) {
                    if (roomLoadout[j] == a) {
                        inRoom = true;
                    }
                }
                // Clearing a ends the scan after the first free slot, so the move is placed only
                // once.
                for (int j = 0; j < SLOTS && !inRoom && a != null; j++) {
                    if (roomLoadout[j] == null) {
                        roomLoadout[j] = a;
                        a = null;
                    }
                }
            }
        }
        // Fill empty slots of the move's own loadout, in a stable order.
        for (Ability a : unlockedAbilities()) {
            if (a.form() != null || a.passive()) {
                continue; // transformation moves live in the gear slot only
            }
            Ability[] slots = a.needsRoom() ? roomLoadout : loadout;
            boolean placed = false;
            for (Ability s : slots) {
                if (s == a) {
                    placed = true;
                }
            }
            if (placed) {
                continue;
            }
            for (int i = 0; i < SLOTS; i++) {
                if (slots[i] == null) {
                    slots[i] = a;
                    break;
                }
            }
        }
    }

    /** The action bar: with no gear just the three outside slots; with the
     *  Room gear the unlocked room moves then the Room toggle; with another
     *  gear the outside moves (if the gear keeps them), that form's unlocked
     *  moves, then the gear's own toggle. */
    public Ability[] bar() {
        if (gear == null) {
            // This is a copy, so callers cannot change the stored loadout. Its length is always 3
            // and it may contain nulls.
            return loadout.clone();
        }
        // The Room bar: the inside loadout, then the Room toggle.
        if (gear == Ability.ROOM) {
            List<Ability> room = new ArrayList<>();
            for (Ability a : roomLoadout) {
                // Nulls and locked moves are dropped, so the Room bar has 1 to 4 entries, with the
                // toggle always last.
                if (a != null && unlocked(a)) {
                    room.add(a);
                }
            }
            room.add(gear);
            return room.toArray(new Ability[0]);
        }
        List<Ability> out = new ArrayList<>();
        // The outside moves stay on the bar if the gear keeps them.
        if (gear.keepsBaseMoves()) {
            for (Ability a : loadout) {
                if (a != null) {
                    out.add(a);
                }
            }
        }
        for (Ability a : gear.formMoves()) {
            if (unlocked(a)) {
                out.add(a);
            }
        }
        out.add(gear); // the bar ends with the gear's own toggle
        return out.toArray(new Ability[0]);
    }

    /** The equipped transformation gear, or null. */
    public Ability gear() {
        return gear;
    }

    /** Equips or clears a transformation gear; clearing also resets the gear
     *  timer. */
    public void setGear(Ability gear) {
        // Equipping does not start the clock; startGearTimer must follow. Clearing zeroes both
        // counters.
        this.gear = gear;
        if (gear == null) {
            gearFull = 0;
            gearTicks = 0;
        }
    }

    /** The equipped gear's remaining ticks. */
    public int gearTicks() {
        return gearTicks;
    }

    /** The equipped gear's starting ticks. */
    public int gearFull() {
        return gearFull;
    }

    /** Starts the duration clock for a freshly equipped gear. */
    public void startGearTimer(int ticks) {
        gearFull = ticks;
        gearTicks = ticks;
    }

    /** One tick off the equipped-gear duration. */
    public void tickGear() {
        // The counter stops at 0 and never goes negative.
        if (gearTicks > 0) {
            gearTicks--;
        }
    }

    /** Remaining cooldown ticks (0 = ready). */
    public int cooldown(Ability ability) {
        return cooldowns.getOrDefault(ability, 0);
    }

    public void setCooldown(Ability ability, int ticks) {
        // Only running cooldowns are stored, so the map and the saved tag never hold zero or
        // negative entries.
        if (ticks <= 0) {
            cooldowns.remove(ability);
        } else {
            cooldowns.put(ability, ticks);
        }
    }

    /** One tick off every running cooldown. */
    public void tickCooldowns() {
        // The count is decremented before the prune. A cooldown of 1 is ready after a single tick.
        cooldowns.replaceAll((a, t) -> t - 1);
        cooldowns.values().removeIf(t -> t <= 0);
    }

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        CompoundTag fruits = new CompoundTag();
        // Only owned fruits are written, keyed by the fruit id.
        for (DevilFruit f : level.keySet()) {
            CompoundTag t = new CompoundTag();
            t.putInt("level", rawLevel(f));
            t.putFloat("mastery", mastery(f));
            fruits.put(f.id(), t);
        }
        tag.put("fruits", fruits);
        for (int i = 0; i < SLOTS; i++) {
            // An empty slot is written as an empty string.
            tag.putString("slot" + i, loadout[i] == null ? "" : loadout[i].id());
        }
        for (int i = 0; i < SLOTS; i++) {
            tag.putString("roomslot" + i, roomLoadout[i] == null ? "" : roomLoadout[i].id());
        }
        tag.putString("gear", gear == null ? "" : gear.id());
        tag.putInt("gearTicks", gearTicks);
        tag.putInt("gearFull", gearFull);
        CompoundTag cd = new CompoundTag();
        cooldowns.forEach((a, t) -> cd.putInt(a.id(), t));
        tag.put("cooldowns", cd);
        tag.putInt("reviveState", reviveState);
        tag.putInt("decay", decay);
        if (body != null) {
            // The key is omitted when there is no body; the read side checks hasUUID.
            tag.putUUID("body", body);
        }
        tag.putInt("soulMode", soulMode);
        tag.putDouble("soulX", soulX);
        tag.putDouble("soulY", soulY);
        tag.putDouble("soulZ", soulZ);
        tag.putString("soulDim", soulDim);
        tag.putBoolean("youth", youth);
        tag.putBoolean("forfeit", forfeit);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Both maps are cleared first, so fruits missing from the tag do not survive a reload.
        // Unknown fruit ids are skipped.
        level.clear();
        mastery.clear();
        CompoundTag fruits = tag.getCompound("fruits");
        for (String key : fruits.getAllKeys()) {
            DevilFruit f = DevilFruit.byId(key);
            if (f == null) {
                continue;
            }
            // Stored levels are taken as they are, without the clamp in setLevel and without
            // refilling slots.
            level.put(f, fruits.getCompound(key).getInt("level"));
            mastery.put(f, fruits.getCompound(key).getFloat("mastery"));
        }
        for (int i = 0; i < SLOTS; i++) {
            // An id that matches no ability leaves the slot empty.
            loadout[i] = byId(tag.getString("slot" + i));
        }
        for (int i = 0; i < SLOTS; i++) {
            roomLoadout[i] = byId(tag.getString("roomslot" + i));
        }
        gear = byId(tag.getString("gear"));
        gearTicks = tag.getInt("gearTicks");
        gearFull = tag.getInt("gearFull");
        cooldowns.clear();
        CompoundTag cd = tag.getCompound("cooldowns");
        for (String key : cd.getAllKeys()) {
            Ability a = byId(key);
            if (a != null) {
                cooldowns.put(a, cd.getInt(key));
            }
        }
        reviveState = tag.getInt("reviveState");
        decay = tag.getInt("decay");
        body = tag.hasUUID("body") ? tag.getUUID("body") : null;
        // A tag without this key reads back as unset (-1) rather than 0.
        soulMode = tag.contains("soulMode") ? tag.getInt("soulMode") : -1;
        soulX = tag.getDouble("soulX");
        soulY = tag.getDouble("soulY");
        soulZ = tag.getDouble("soulZ");
        soulDim = tag.getString("soulDim");
        youth = tag.getBoolean("youth");
        forfeit = tag.getBoolean("forfeit");
    }


    /**
     * This is a linear scan over every ability and returns null when nothing matches.
     */
    private static Ability byId(String id) {
        for (Ability a : Ability.values()) {
            if (a.id().equals(id)) {
                return a;
            }
        }
        return null;
    }
}
