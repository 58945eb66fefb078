package net.cynelix.item;

/**
 * The named blades: grade, attack stats, extra reach, how the blade is carried and
 * its special trait.
 */
public enum Meito {
    // id             grade            dmg  spd    reach  carry        trait
    YORU(             "yoru",             Grade.SUPREME, 24, -2.8F, 1.0F, Carry.BACK, Trait.BLACK_BLADE),
    /**
     * damage is the total hit, with the item adding damage - 1. speed is added to the base of 4,
     * e.g. -2.8 gives 1.2 attacks a second. reach is only applied when above zero.
     */
    SHODAI_KITETSU(   "shodai_kitetsu",   Grade.SUPREME, 22, -2.6F, 0.5F, Carry.HIP,  Trait.CURSED),
    MURAKUMOGIRI(     "murakumogiri",     Grade.SUPREME, 22, -3.0F, 2.0F, Carry.BACK, Trait.NONE),
    ACE(              "ace",              Grade.SUPREME, 20, -2.2F, 0.0F, Carry.HIP,  Trait.NONE),
    YAKUZA_KASEN(     "yakuza_kasen",     Grade.SUPREME, 19, -2.2F, 0.0F, Carry.HIP,  Trait.NONE),
    WADO_ICHIMONJI(   "wado_ichimonji",   Grade.GREAT,   15, -2.4F, 0.0F, Carry.HIP,  Trait.NONE),
    NIDAI_KITETSU(    "nidai_kitetsu",    Grade.GREAT,   14, -2.4F, 0.0F, Carry.HIP,  Trait.CURSED),
    SHUSUI(           "shusui",           Grade.GREAT,   16, -2.4F, 0.0F, Carry.HIP,  Trait.BLACK_BLADE),
    ENMA(             "enma",             Grade.GREAT,   17, -2.4F, 0.0F, Carry.HIP,  Trait.DRAWS_HAKI),
    AME_NO_HABAKIRI(  "ame_no_habakiri",  Grade.GREAT,   15, -2.4F, 0.0F, Carry.HIP,  Trait.NONE),
    YUBASHIRI(        "yubashiri",        Grade.SKILLFUL,11, -2.0F, 0.0F, Carry.HIP,  Trait.NONE),
    KASHU(            "kashu",            Grade.SKILLFUL,10, -2.4F, 0.0F, Carry.HIP,  Trait.NONE),
    YAMAOROSHI(       "yamaoroshi",       Grade.SKILLFUL,12, -2.8F, 0.5F, Carry.HIP,  Trait.NONE),
    OTO(              "oto",              Grade.SKILLFUL, 9, -2.0F, 0.0F, Carry.HIP,  Trait.NONE),
    KOGARASHI(        "kogarashi",        Grade.SKILLFUL, 9, -2.0F, 0.0F, Carry.HIP,  Trait.NONE),
    KOSHO(            "kosho",            Grade.SKILLFUL,11, -2.4F, 0.0F, Carry.HIP,  Trait.NONE),
    ZANGETSUMARU(     "zangetsumaru",     Grade.SKILLFUL,12, -2.4F, 0.0F, Carry.HIP,  Trait.NONE),
    KYOKUEN(          "kyokuen",          Grade.SKILLFUL,11, -2.4F, 0.0F, Carry.HIP,  Trait.NONE);

    /**
     * Grade sets the item rarity and the tooltip colour.
     */
    public enum Grade { SUPREME, GREAT, SKILLFUL }

    /** Where the blade rides on the body. */
    public enum Carry { HIP, BACK }

    /** The blade's special property, if any. */
    public enum Trait { NONE, CURSED, BLACK_BLADE, DRAWS_HAKI }

    public final String id;
    public final Grade grade;
    public final int damage;
    public final float speed, reach;
    public final Carry carry;
    public final Trait trait;

    /**
     * These thresholds are on the scaled power used in curseChance, not on the raw curse value.
     */
    public static final double CURSE_MIN = 150_000.0D;
    public static final double CURSE_MASTERED = 1_000_000.0D;

    Meito(String id, Grade grade, int damage, float speed, float reach, Carry carry, Trait trait) {
        this.id = id;
        this.grade = grade;
        this.damage = damage;
        this.speed = speed;
        this.reach = reach;
        this.carry = carry;
        this.trait = trait;
    }

    /**
     * Chance that the curse takes hold for a wielder of the given power: certain below
     * {@link #CURSE_MIN}, then falling from 75% down to zero at {@link #CURSE_MASTERED}.
     */
    public float curseChance(float curse) {
        // Example: curse 0.05 gives power 150,000 and 75%. Curse 0.2 gives 600,000, which is 0.75
        // × (1 − 450,000/850,000) ≈ 35%. From 1/3 upward the chance is zero.
        double power = curse * 3_000_000.0D;
        // Just below CURSE_MIN the chance is certain; at CURSE_MIN it drops straight to 75%.
        if (power < CURSE_MIN) return 1.0F;
        return (float) (0.75D * Math.max(0.0D, 1.0D - (power - CURSE_MIN) / (CURSE_MASTERED - CURSE_MIN)));
    }

    /**
     * Ordinals follow declaration order, so reordering the constants changes what a stored index
     * resolves to. Out of range gives null.
     */
    public static Meito byOrdinal(int i) {
        Meito[] v = values();
        return i >= 0 && i < v.length ? v[i] : null;
    }
}
