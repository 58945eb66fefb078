package net.cynelix.haki;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.UnknownNullability;

/**
 * All haki state attached to a player: the unlocked haki with their levels and mastery, which
 * are switched on, the energy pool, the knockout and Conqueror timers, the training counters,
 * the Conqueror potential and the combat record.
 */
public class HakiData implements INBTSerializable<CompoundTag> {
    /** The energy pool's size. */
    public static final float MAX_ENERGY = 100f;

    /** Unlocked haki. A haki is unlocked if and only if it has an entry here. */
    private final Map<HakiType, Integer> level = new EnumMap<>(HakiType.class);

    /** Per-haki mastery toward the next level. */
    private final Map<HakiType, Float> mastery = new EnumMap<>(HakiType.class);

    /** The haki switched on. */
    private final Set<HakiType> active = EnumSet.noneOf(HakiType.class);

    /** Energy left, 0 to {@link #MAX_ENERGY}. */
    private float energy = MAX_ENERGY;

    /** Ticks of knockout left (0 = awake). */
    private int unconscious;

    /** Ticks before Conqueror can be drawn again (0 = ready). */
    private int conquerorCooldown;

    /** Ticks an awakened Conqueror still holds itself up for free. */
    private int conquerorForced;

    /** Whether the Conqueror key is held down. A live input, so it is not saved. */
    private boolean conquerorHeld;

    /** Whether this player was born with Conqueror in them, and whether that was rolled yet. */
    private boolean conquerorPotential, potentialRolled;

    /** Hits counted toward waking Observation and Armament. */
    private int observationTraining, armamentTraining;

    /** Power earned by kills, in raw power units. */
    private float combatRecord;

    /** A fixed power reading that replaces the sum, or negative for none. */
    private float powerOverride = -1;

    /** Whether this haki is unlocked. */
    public boolean has(HakiType type) {
        return level.containsKey(type);
    }

    public boolean isActive(HakiType type) {
        return active.contains(type);
    }

    public void setActive(HakiType type, boolean on) {
        if (on) {
            active.add(type);
        } else {
            active.remove(type);
        }
    }

    /** The haki's level as its effects read it; 0 when locked. */
    public int level(HakiType type) {
        // Not capped at POWER_CAP: each effect puts its own floor or ceiling on it (the Armament
        // drain bottoms out at 11, the Conqueror cooldown at 12), and only the power reading stops
        // at POWER_CAP, in PowerLevel.hakiPower. Mastery, the HUD and storage use rawLevel.
        return rawLevel(type);
    }

    /** The haki's uncapped level; 0 when locked. */
    public int rawLevel(HakiType type) {
        return level.getOrDefault(type, 0);
    }

    /** How much mastery this haki has toward its next level. */
    public float mastery(HakiType type) {
        return mastery.getOrDefault(type, 0f);
    }

    /** The level is clamped to 0-{@link HakiType#MAX_LEVEL} and the mastery reset; 0 locks the
     *  haki again and switches it off. */
    public void setLevel(HakiType type, int lvl) {
        int clamped = Math.max(0, Math.min(HakiType.MAX_LEVEL, lvl));
        if (clamped == 0) {
            level.remove(type);
            mastery.remove(type);
            active.remove(type);
        } else {
            level.put(type, clamped);
            mastery.put(type, 0f);
        }
    }

    /** Adds mastery to an unlocked haki, carrying overflow up through the levels up to
     *  {@link HakiType#MAX_LEVEL}. Returns whether it levelled up at least once. */
    public boolean addMastery(HakiType type, float amount) {
        // A locked haki, or one already at the cap, gains nothing and the amount is lost.
        if (!has(type) || rawLevel(type) >= HakiType.MAX_LEVEL) {
            return false;
        }
        float m = mastery(type) + amount;
        int lvl = rawLevel(type);
        boolean up = false;
        while (lvl < HakiType.MAX_LEVEL && m >= HakiType.xpToNext(lvl)) {
            m -= HakiType.xpToNext(lvl);
            lvl++;
            up = true;
        }
        level.put(type, lvl);
        // At the cap the leftover is discarded.
        mastery.put(type, lvl >= HakiType.MAX_LEVEL ? 0f : m);
        return up;
    }

    /** The levels of every haki added up, as {@link #level} reads them. */
    public int totalLevels() {
        int total = 0;
        for (HakiType type : HakiType.values()) {
            total += level(type);
        }
        return total;
    }

    public float energy() {
        return energy;
    }

    /** Clamped to 0-{@link #maxEnergy}. */
    public void setEnergy(float energy) {
        this.energy = Math.max(0, Math.min(maxEnergy(), energy));
    }

    public float maxEnergy() {
        return MAX_ENERGY;
    }

    public int unconscious() {
        return unconscious;
    }

    public void setUnconscious(int ticks) {
        this.unconscious = Math.max(0, ticks);
    }

    public int conquerorCooldown() {
        return conquerorCooldown;
    }

    public void setConquerorCooldown(int ticks) {
        this.conquerorCooldown = Math.max(0, ticks);
    }

    public int conquerorForced() {
        return conquerorForced;
    }

    public void setConquerorForced(int ticks) {
        this.conquerorForced = Math.max(0, ticks);
    }

    public boolean conquerorHeld() {
        return conquerorHeld;
    }

    public void setConquerorHeld(boolean held) {
        this.conquerorHeld = held;
    }

    public boolean conquerorPotential() {
        return conquerorPotential;
    }

    /** Setting the potential also counts as its roll, so it is never rolled again. */
    public void setConquerorPotential(boolean potential) {
        this.conquerorPotential = potential;
        this.potentialRolled = true;
    }

    /** Whether the one-time Conqueror roll has happened. */
    public boolean potentialRolled() {
        return potentialRolled;
    }

    public int observationTraining() {
        return observationTraining;
    }

    public void addObservationTraining() {
        observationTraining++;
    }

    public int armamentTraining() {
        return armamentTraining;
    }

    public void addArmamentTraining() {
        armamentTraining++;
    }

    public float combatRecord() {
        return combatRecord;
    }

    public void setCombatRecord(float record) {
        this.combatRecord = record;
    }

    /** The fixed power reading, or negative when none is set. */
    public float powerOverride() {
        return powerOverride;
    }

    /** A negative value clears the override. */
    public void setPowerOverride(float power) {
        this.powerOverride = power;
    }

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        CompoundTag haki = new CompoundTag();
        for (Map.Entry<HakiType, Integer> e : level.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.putInt("level", e.getValue());
            one.putFloat("mastery", mastery(e.getKey()));
            haki.put(e.getKey().id(), one);
        }
        tag.put("haki", haki);
        for (HakiType type : HakiType.values()) {
            tag.putBoolean("active_" + type.id(), isActive(type));
        }
        tag.putFloat("energy", energy);
        tag.putInt("unconscious", unconscious);
        tag.putInt("conquerorCooldown", conquerorCooldown);
        tag.putInt("conquerorForced", conquerorForced);
        tag.putBoolean("potential", conquerorPotential);
        tag.putBoolean("potentialRolled", potentialRolled);
        tag.putInt("observationTraining", observationTraining);
        tag.putInt("armamentTraining", armamentTraining);
        tag.putFloat("combatRecord", combatRecord);
        tag.putFloat("powerOverride", powerOverride);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Cleared first, so haki missing from the tag do not survive a reload. Unknown ids are
        // skipped.
        level.clear();
        mastery.clear();
        active.clear();
        CompoundTag haki = tag.getCompound("haki");
        for (String key : haki.getAllKeys()) {
            HakiType type = HakiType.byId(key);
            if (type == null) {
                continue;
            }
            level.put(type, haki.getCompound(key).getInt("level"));
            mastery.put(type, haki.getCompound(key).getFloat("mastery"));
        }
        for (HakiType type : HakiType.values()) {
            if (tag.getBoolean("active_" + type.id())) {
                active.add(type);
            }
        }
        // A tag without energy (a new player) starts full.
        energy = tag.contains("energy") ? tag.getFloat("energy") : MAX_ENERGY;
        unconscious = tag.getInt("unconscious");
        conquerorCooldown = tag.getInt("conquerorCooldown");
        conquerorForced = tag.getInt("conquerorForced");
        conquerorPotential = tag.getBoolean("potential");
        potentialRolled = tag.getBoolean("potentialRolled");
        observationTraining = tag.getInt("observationTraining");
        armamentTraining = tag.getInt("armamentTraining");
        combatRecord = tag.getFloat("combatRecord");
        // A tag without this key reads back as unset (-1) rather than 0, which would be a set
        // reading of zero.
        powerOverride = tag.contains("powerOverride") ? tag.getFloat("powerOverride") : -1;
    }
}
