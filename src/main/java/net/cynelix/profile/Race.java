package net.cynelix.profile;

import net.minecraft.network.chat.Component;

/** The playable races; some are hunted and may not join the marines. */
public enum Race {
    /**
     * The id string is stored in saved profiles, sent to clients and used in translation keys.
     * Base power is what the race reads before any training: a Human is the normal citizen of
     * PowerLevel.BASE, the sturdier bodies (RaceTraits) read higher.
     */
    HUMAN("human", true, 10f),
    MINK("mink", true, 12f),
    FISHMAN("fishman", true, 16f),
    SKYPIEAN("skypiean", true, 10f),
    LUNARIAN("lunarian", false, 14f),
    THREE_EYE("three_eye", true, 10f),
    BUCCANEER("buccaneer", false, 25f),
    DWARF("dwarf", true, 16f),
    LONG_LEG("long_leg", true, 12f),
    LONG_ARM("long_arm", true, 12f);

    private final String id;
    private final boolean canBeMarine;
    private final float basePower;

    Race(String id, boolean canBeMarine, float basePower) {
        this.id = id;
        this.canBeMarine = canBeMarine;
        this.basePower = basePower;
    }

    public String id() {
        return id;
    }

    public Component displayName() {
        return Component.translatable("race.onepiece." + id);
    }

    /** Lunarians and Buccaneers are hunted by the World Government, so the marines refuse them. */
    public boolean canBeMarine() {
        return canBeMarine;
    }

    /** Power before any training, in PowerLevel's base points. */
    public float basePower() {
        return basePower;
    }

    /**
     * Returns null for an unknown or empty id. ProfileData then reads that as no race yet.
     */
    public static Race byId(String id) {
        for (Race r : values()) {
            if (r.id.equals(id)) return r;
        }
        return null;
    }
}
