/*
 * Defines each Devil Fruit move as a constant carrying its fruit, unlock level, cost, cooldown and
 * a flag marking continuous forms, with rules derived from a move's identity. form() links a move
 * to its parent form, and formMoves() inverts that link by scanning every constant, so the two
 * always agree. needsRoom(), needsSword() and passive() combine the fruit with explicit
 * exclusions, and needsSword() calls passive(). byOrdinal() turns an int back into a constant, so
 * reordering or inserting constants changes which move a given ordinal maps to.
 */
package net.cynelix.fruit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Every Devil Fruit move, grouped by fruit, with the level it unlocks at,
 * its cost and its cooldown.
 */
public enum Ability {

    // ---- Gum-Gum Fruit ----
    PISTOL("pistol", DevilFruit.GUM_GUM, 1, 8, 36, false),
    GRAB("grab", DevilFruit.GUM_GUM, 1, 6, 35, false),
    ROCKET("rocket", DevilFruit.GUM_GUM, 1, 10, 50, false),
    GATLING("gatling", DevilFruit.GUM_GUM, 2, 15, 90, false),
    BAZOOKA("bazooka", DevilFruit.GUM_GUM, 3, 18, 90, false),
    /**
     * The first Gum-Gum form: gear is true, and form() points the three JET_ moves at it.
     */
    GEAR_SECOND("gear_second", DevilFruit.GUM_GUM, 4, 5, 40, true),
    JET_PISTOL("jet_pistol", DevilFruit.GUM_GUM, 4, 8, 18, false),
    JET_BAZOOKA("jet_bazooka", DevilFruit.GUM_GUM, 4, 14, 52, false),
    JET_GATLING("jet_gatling", DevilFruit.GUM_GUM, 5, 14, 78, false),
    GEAR_THIRD("gear_third", DevilFruit.GUM_GUM, 6, 5, 40, true),
    ELEPHANT_GUN("elephant_gun", DevilFruit.GUM_GUM, 6, 14, 65, false),
    GIGANT_STAMP("gigant_stamp", DevilFruit.GUM_GUM, 6, 16, 90, false),
    ELEPHANT_GATLING("elephant_gatling", DevilFruit.GUM_GUM, 7, 20, 115, false),
    GEAR_FOURTH("gear_fourth", DevilFruit.GUM_GUM, 8, 10, 60, true),
    KONG_GUN("kong_gun", DevilFruit.GUM_GUM, 8, 18, 65, false),
    CULVERIN("culverin", DevilFruit.GUM_GUM, 8, 12, 52, false),
    KONG_ORGAN("kong_organ", DevilFruit.GUM_GUM, 9, 24, 130, false),
    GEAR_FIFTH("gear_fifth", DevilFruit.GUM_GUM, 10, 10, 60, true),
    BAJRANG_GUN("bajrang_gun", DevilFruit.GUM_GUM, 10, 30, 155, false),
    DAWN_WHIP("dawn_whip", DevilFruit.GUM_GUM, 10, 18, 78, false),
    RUBBER_WORLD("rubber_world", DevilFruit.GUM_GUM, 10, 20, 105, false),

    // ---- Rumble-Rumble Fruit ----
    VARI("vari", DevilFruit.RUMBLE_RUMBLE, 1, 8, 30, false),
    LIGHTNING_TRAVEL("lightning_travel", DevilFruit.RUMBLE_RUMBLE, 1, 6, 40, false),
    EL_THOR("el_thor", DevilFruit.RUMBLE_RUMBLE, 2, 12, 70, false),
    KARI("kari", DevilFruit.RUMBLE_RUMBLE, 3, 10, 80, false),
    HINO("hino", DevilFruit.RUMBLE_RUMBLE, 4, 14, 90, false),
    KITEN("kiten", DevilFruit.RUMBLE_RUMBLE, 5, 14, 90, false),
    /**
     * Cost 0 with a long cooldown; passive() returns true for this move.
     */
    SHINZO_MASSAGE("shinzo_massage", DevilFruit.RUMBLE_RUMBLE, 5, 0, 24000, false),
    SANGO("sango", DevilFruit.RUMBLE_RUMBLE, 6, 18, 120, false),
    JAMBOULE("jamboule", DevilFruit.RUMBLE_RUMBLE, 7, 20, 130, false),
    MAMARAGAN("mamaragan", DevilFruit.RUMBLE_RUMBLE, 8, 24, 200, false),
    RAIGO("raigo", DevilFruit.RUMBLE_RUMBLE, 9, 30, 400, false),
    AMARU("amaru", DevilFruit.RUMBLE_RUMBLE, 10, 10, 60, true),
    MAX_VARI("max_vari", DevilFruit.RUMBLE_RUMBLE, 10, 26, 100, false),

    // ---- Revive-Revive Fruit ----
    REVIVAL("revival", DevilFruit.REVIVE_REVIVE, 1, 0, 0, false),
    /**
     * A form (gear true) whose only move under form() is COLD_SOUL; both are left out of
     * needsSword().
     */
    SOUL_PROJECTION("soul_projection", DevilFruit.REVIVE_REVIVE, 1, 5, 40, true),
    FUBUKI_GIRI("fubuki_giri", DevilFruit.REVIVE_REVIVE, 2, 10, 50, false),
    COLD_SOUL("cold_soul", DevilFruit.REVIVE_REVIVE, 3, 10, 40, false),
    SOUL_PARADE("soul_parade", DevilFruit.REVIVE_REVIVE, 3, 8, 120, false),
    HITOYOGIRI("hitoyogiri", DevilFruit.REVIVE_REVIVE, 4, 12, 60, false),
    EISBAHN("eisbahn", DevilFruit.REVIVE_REVIVE, 5, 12, 140, false),
    ICE_WALL("ice_wall", DevilFruit.REVIVE_REVIVE, 6, 10, 200, false),
    SWALLOW_BANDEROLE("swallow_banderole", DevilFruit.REVIVE_REVIVE, 7, 16, 90, false),
    YAHAZU_GIRI("yahazu_giri", DevilFruit.REVIVE_REVIVE, 8, 18, 120, false),
    ORCHESTRA("orchestra", DevilFruit.REVIVE_REVIVE, 10, 24, 160, false),

    // ---- Flame-Flame Fruit ----
    HIKEN("hiken", DevilFruit.FLAME_FLAME, 1, 8, 40, false),
    KAGERO("kagero", DevilFruit.FLAME_FLAME, 1, 6, 30, false),
    HIGAN("higan", DevilFruit.FLAME_FLAME, 2, 8, 50, false),
    ENJOMO("enjomo", DevilFruit.FLAME_FLAME, 3, 10, 140, false),
    HOTARUBI("hotarubi", DevilFruit.FLAME_FLAME, 4, 12, 80, false),
    KYOKAEN("kyokaen", DevilFruit.FLAME_FLAME, 5, 8, 120, false),
    SHIRANUI("shiranui", DevilFruit.FLAME_FLAME, 6, 14, 70, false),
    JUJIKA("jujika", DevilFruit.FLAME_FLAME, 7, 16, 80, false),
    HIBASHIRA("hibashira", DevilFruit.FLAME_FLAME, 8, 18, 100, false),
    ENTEI("entei", DevilFruit.FLAME_FLAME, 10, 30, 400, false),

    // ---- Ope-Ope Fruit ----
    ROOM("room", DevilFruit.OPE_OPE, 1, 5, 40, true),
    SHAMBLES("shambles", DevilFruit.OPE_OPE, 1, 6, 30, false),
    AMPUTATE("amputate", DevilFruit.OPE_OPE, 2, 10, 50, false),
    SCAN("scan", DevilFruit.OPE_OPE, 3, 8, 200, false),
    TAKT("takt", DevilFruit.OPE_OPE, 3, 10, 70, false),
    COUNTER_SHOCK("counter_shock", DevilFruit.OPE_OPE, 4, 12, 80, false),
    MES("mes", DevilFruit.OPE_OPE, 5, 14, 600, false),
    INJECTION_SHOT("injection_shot", DevilFruit.OPE_OPE, 6, 14, 70, false),
    RADIO_KNIFE("radio_knife", DevilFruit.OPE_OPE, 7, 18, 100, false),
    GAMMA_KNIFE("gamma_knife", DevilFruit.OPE_OPE, 8, 22, 200, false),
    K_ROOM("k_room", DevilFruit.OPE_OPE, 9, 20, 400, false),
    SHOCK_WILLE("shock_wille", DevilFruit.OPE_OPE, 9, 26, 260, false),
    PUNCTURE_WILLE("puncture_wille", DevilFruit.OPE_OPE, 10, 30, 400, false),
    /**
     * Costs nothing but is not in passive(), and needsRoom() is true for it, as for every Ope-Ope
     * move except ROOM.
     */
    PERENNIAL_YOUTH("perennial_youth", DevilFruit.OPE_OPE, 10, 0, 200, false);

    /**
     * Forms the translation key in displayName(), so changing it needs a matching language entry.
     */
    private final String id;
    private final DevilFruit fruit;
    /**
     * The level the move unlocks at; the values in this table run from 1 to 10.
     */
    private final int level;
    /** Cost per use. */
    private final int cost;
    /** Cooldown after use. */
    private final int cooldown;
    /** Continuous form rather than a single move. */
    private final boolean gear;

    Ability(String id, DevilFruit fruit, int level, int cost, int cooldown, boolean gear) {
        this.id = id;
        this.fruit = fruit;
        this.level = level;
        this.cost = cost;
        this.cooldown = cooldown;
        this.gear = gear;
    }

    public String id() { return id; }

    public DevilFruit fruit() { return fruit; }

    public int level() { return level; }

    public int cost() { return cost; }

    public int cooldown() { return cooldown; }

    public boolean isGear() { return gear; }

    /** The form this move belongs to, or null if it is not tied to one. */
    public Ability form() {
        // Every constant returned here has gear set to true, but ROOM and GEAR_SECOND..FIFTH are
        // not all reached: ROOM is a form no move maps to.
        return switch (this) {
            case JET_PISTOL, JET_BAZOOKA, JET_GATLING -> GEAR_SECOND;
            case ELEPHANT_GUN, GIGANT_STAMP, ELEPHANT_GATLING -> GEAR_THIRD;
            case KONG_GUN, CULVERIN, KONG_ORGAN -> GEAR_FOURTH;
            case BAJRANG_GUN, DAWN_WHIP, RUBBER_WORLD -> GEAR_FIFTH;
            case MAX_VARI -> AMARU;
            case COLD_SOUL -> SOUL_PROJECTION;
            default -> null;
        };
    }

    /** A form that sits beside its base moves instead of replacing them. */
    public boolean keepsBaseMoves() {
        // Only AMARU returns true, so MAX_VARI can be used beside the Rumble-Rumble base moves
        // while it is active.
        return this == AMARU;
    }

    /** Every Ope-Ope move except ROOM itself needs a Room. */
    public boolean needsRoom() {
        // Example: SHAMBLES and PERENNIAL_YOUTH give true, ROOM gives false, and any other fruit's
        // move gives false.
        return fruit == DevilFruit.OPE_OPE && this != ROOM;
    }

    /** Passive moves. */
    public boolean passive() {
        return this == SHINZO_MASSAGE || this == REVIVAL;
    }

    /** Revive-Revive moves, apart from passives and the soul moves, need a sword. */
    public boolean needsSword() {
        // Of the eleven Revive-Revive moves, REVIVAL, SOUL_PROJECTION and COLD_SOUL are excluded,
        // leaving eight that need a sword.
        return fruit == DevilFruit.REVIVE_REVIVE && !passive()
                && this != SOUL_PROJECTION && this != COLD_SOUL;
    }

    /** The moves that belong to this form (empty if it isn't one). */
    public List<Ability> formMoves() {
        // Builds a fresh list on each call by testing every constant's form() against this one, in
        // declaration order. For example, GEAR_THIRD gives [ELEPHANT_GUN, GIGANT_STAMP,
        // ELEPHANT_GATLING], ROOM gives an empty list, and so does a non-form such as PISTOL.
        List<Ability> out = new ArrayList<>();
        for (Ability a : values()) if (a.form() == this) out.add(a);
        return out;
    }

    public Component displayName() {
        // Example: JET_PISTOL looks up "ability.onepiece.jet_pistol".
        return Component.translatable("ability.onepiece." + id);
    }

    public static Ability byOrdinal(int ordinal) {
        // Gives null for a negative ordinal or one at or above the number of constants, so callers
        // must handle null instead of catching an index exception.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
    }
}
