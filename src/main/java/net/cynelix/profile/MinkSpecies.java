/*
 * Defines a fixed catalogue of animal species, each bundling appearance traits (ears, tail,
 * headgear, base RGB colour, coat pattern) with a body height and a string id. The id is the
 * stable key: byId turns stored or typed text back into a constant, and displayName builds a
 * translation key from it. The nested enums only name the shape choices that each constant picks
 * one of.
 */
package net.cynelix.profile;

import net.minecraft.network.chat.Component;

/**
 * The playable Mink animals. Each one defines ears, tail, horns, fur colour, coat pattern and
 * body height.
 */
public enum MinkSpecies {
    /**
     * Declaration order sets the order of values(), so it is the order byId scans and the order
     * species are suggested in commands; ids must stay unique, since byId returns the first match.
     */
    DOG("dog", Ears.FLOPPY, Tail.BUSHY, Horns.NONE, 0xD9B07A, Pattern.NONE, 1.9f),
    CAT("cat", Ears.POINTED, Tail.LONG, Horns.NONE, 0xE89A48, Pattern.NONE, 1.9f),
    POLAR_BEAR("polar_bear", Ears.ROUND, Tail.STUB, Horns.NONE, 0xF4F2EC, Pattern.NONE, 2.3f),
    LION("lion", Ears.ROUND, Tail.TUFT, Horns.MANE, 0xD8A04A, Pattern.NONE, 2.2f),
    ZEBRA("zebra", Ears.TALL, Tail.TUFT, Horns.NONE, 0xF2F2F2, Pattern.STRIPES, 2.0f),
    FOX("fox", Ears.BIG_POINTED, Tail.BUSHY, Horns.NONE, 0xE0782E, Pattern.NONE, 1.75f),
    SQUIRREL("squirrel", Ears.POINTED, Tail.SQUIRREL, Horns.NONE, 0xA8653A, Pattern.NONE, 1.6f),
    MONKEY("monkey", Ears.SIDE_ROUND, Tail.CURL, Horns.NONE, 0x8A5A3A, Pattern.NONE, 1.8f),
    RABBIT("rabbit", Ears.LONG, Tail.PUFF, Horns.NONE, 0xF2EEE8, Pattern.NONE, 1.65f),
    BULL("bull", Ears.SIDE, Tail.TUFT, Horns.BULL, 0x5A3A2A, Pattern.NONE, 2.3f),
    GORILLA("gorilla", Ears.SIDE_ROUND, Tail.NONE, Horns.NONE, 0x2E2C30, Pattern.NONE, 2.4f),
    JAGUAR("jaguar", Ears.ROUND, Tail.LONG, Horns.NONE, 0xE2A848, Pattern.SPOTS, 2.0f),
    SHEEP("sheep", Ears.SIDE, Tail.STUB, Horns.RAM, 0xF0EDE0, Pattern.NONE, 1.85f),
    GOAT("goat", Ears.SIDE, Tail.STUB, Horns.GOAT, 0xE8E2D0, Pattern.NONE, 1.9f),
    REINDEER("reindeer", Ears.SIDE, Tail.STUB, Horns.ANTLERS, 0x8A6040, Pattern.NONE, 1.95f),
    WOLF("wolf", Ears.POINTED, Tail.BUSHY, Horns.NONE, 0x8A8A92, Pattern.NONE, 2.0f),
    COW("cow", Ears.SIDE, Tail.TUFT, Horns.SHORT, 0xF4F4F4, Pattern.PATCHES, 2.1f);

    public enum Ears {POINTED, BIG_POINTED, TALL, ROUND, LONG, FLOPPY, SIDE, SIDE_ROUND}

    public enum Tail {LONG, CURL, BUSHY, SQUIRREL, STUB, PUFF, TUFT, NONE}

    public enum Horns {NONE, BULL, SHORT, GOAT, RAM, ANTLERS, MANE}

    public enum Pattern {NONE, STRIPES, SPOTS, PATCHES}

    /**
     * Lower-case key persisted in profile data and typed in commands, so renaming one means
     * already stored profiles no longer match it in byId.
     */
    private final String id;

    /** Ear shape. */
    public final Ears ears;
    /** Tail shape. */
    public final Tail tail;
    /** Horn/headgear shape. */
    public final Horns horns;
    /** Base fur colour (RGB). */
    public final int colour;
    /** Secondary coat pattern. */
    public final Pattern pattern;
    /** Body height. */
    public final float height;

    MinkSpecies(String id, Ears ears, Tail tail, Horns horns, int colour, Pattern pattern, float height) {
        this.id = id;
        this.ears = ears;
        this.tail = tail;
        this.horns = horns;
        this.colour = colour;
        this.pattern = pattern;
        this.height = height;
    }

    public String id() {
        return id;
    }

    /**
     * Builds the key from the id, e.g. FOX gives "mink.onepiece.fox".
     */
    public Component displayName() {
        return Component.translatable("mink.onepiece." + id);
    }

    /**
     * Linear scan comparing ids exactly and case-sensitively; a null or unmatched string, such as
     * the empty value ProfileData writes when no species is set, yields null, so callers must
     * handle null.
     */
    public static MinkSpecies byId(String id) {
        for (MinkSpecies s : values()) {
            if (s.id.equals(id)) return s;
        }
        return null;
    }
}
