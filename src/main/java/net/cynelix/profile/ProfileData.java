/*
 * Holds one character's profile in memory and converts it to and from an NBT compound for
 * persistence. Setters clamp numbers at zero, while the race-dependent getters and needs checks
 * derive what the player still has to choose; rank is derived from merit through two parallel
 * tables. Absent enum values are stored as empty strings and read back through each enum's byId,
 * which turns them into null.
 */
package net.cynelix.profile;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.UnknownNullability;

/**
 * Per-character persistent profile: race, affiliation, bounty, merit (rank), purse, Mink species
 * and origin.
 */
public class ProfileData implements INBTSerializable<CompoundTag> {
    /** Rank progression from Seaman Recruit (index 0) to Fleet Admiral. */
    private static final String[] RANKS = {
            "seaman_recruit", "seaman", "petty_officer", "chief_petty_officer", "ensign",
            "lieutenant", "commander", "captain", "commodore", "rear_admiral",
            "vice_admiral", "admiral", "fleet_admiral"};
    /** Merit required to reach each rank index. */
    private static final int[] RANK_MERIT = {0, 10, 30, 60, 100, 160, 250, 400, 600, 900, 1300, 2000, 3000};

    /**
     * Null means not yet chosen; needsChoice reports true while this or the affiliation is null.
     */
    private Race race;
    private Affiliation affiliation;
    private long bounty;
    private int merit;
    private long purse;

    /** The animal species, when {@link #race} is {@link Race#MINK}. */
    private MinkSpecies minkSpecies;
    private boolean hairFur;

    /** Where a {@link Race#HUMAN} character was born. */
    private Origin origin;

    public Race race() {
        return race;
    }

    public void setRace(Race race) {
        this.race = race;
    }

    public Affiliation affiliation() {
        return affiliation;
    }

    public void setAffiliation(Affiliation affiliation) {
        this.affiliation = affiliation;
    }

    public boolean needsChoice() {
        return race == null || affiliation == null;
    }

    public boolean needsOriginChoice() {
        return race == Race.HUMAN && origin == null;
    }

    /** The origin, or null unless the character is Human. */
    public Origin origin() {
        // The stored origin is kept when the race changes but hidden here unless the race is
        // Human, so switching back to Human brings it back.
        return race == Race.HUMAN ? origin : null;
    }

    public void setOrigin(Origin origin) {
        this.origin = origin;
    }

    public boolean needsMinkChoice() {
        return race == Race.MINK && minkSpecies == null;
    }

    public MinkSpecies minkSpecies() {
        return minkSpecies;
    }

    public boolean hairFur() {
        return hairFur;
    }

    public void setMink(MinkSpecies species, boolean hairFur) {
        this.minkSpecies = species;
        this.hairFur = hairFur;
    }

    public long bounty() {
        return bounty;
    }

    public void setBounty(long bounty) {
        this.bounty = Math.max(0, bounty);
    }

    public long purse() {
        return purse;
    }

    public void setPurse(long purse) {
        this.purse = Math.max(0, purse);
    }

    public int merit() {
        return merit;
    }

    public void setMerit(int merit) {
        this.merit = Math.max(0, merit);
    }

    /**
     * Keeps the last index whose threshold merit reaches; as RANK_MERIT ascends, that is the
     * highest rank earned, e.g. merit 75 passes 0, 10, 30 and 60 and gives index 3,
     * chief_petty_officer. Merit of 3000 or more gives 12, and values below zero still give 0.
     */
    public int rankIndex() {
        int r = 0;
        for (int i = 0; i < RANK_MERIT.length; i++) {
            if (merit >= RANK_MERIT[i]) r = i;
        }
        return r;
    }

    public Component rank() {
        // RANKS and RANK_MERIT must keep the same length, since the index from rankIndex is used
        // directly into RANKS.
        return Component.translatable("rank.onepiece." + RANKS[rankIndex()]);
    }

    /** Berry amount with US-style thousands separators. */
    public static String berries(long amount) {
        // For example 1234567 becomes "1,234,567"; the fixed locale keeps the output the same on
        // every machine.
        return NumberFormat.getIntegerInstance(Locale.US).format(amount);
    }

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString("race", race == null ? "" : race.id());
        tag.putString("affiliation", affiliation == null ? "" : affiliation.id());
        tag.putLong("bounty", bounty);
        tag.putInt("merit", merit);
        tag.putLong("purse", purse);
        tag.putString("mink", minkSpecies == null ? "" : minkSpecies.id());
        tag.putBoolean("hair_fur", hairFur);
        tag.putString("origin", origin == null ? "" : origin.id());
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Values are assigned without the clamps the setters apply, and any id no constant knows
        // is read back as null.
        this.race = Race.byId(tag.getString("race"));
        this.affiliation = Affiliation.byId(tag.getString("affiliation"));
        this.bounty = tag.getLong("bounty");
        this.merit = tag.getInt("merit");
        this.purse = tag.getLong("purse");
        this.minkSpecies = MinkSpecies.byId(tag.getString("mink"));
        this.hairFur = tag.getBoolean("hair_fur");
        this.origin = Origin.byId(tag.getString("origin"));
    }
}
