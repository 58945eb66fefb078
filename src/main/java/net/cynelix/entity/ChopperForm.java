/*
 * Defines the fixed set of Chopper forms, each holding a hitbox width and height, a shadow size
 * and stat values for speed, attack, armor, toughness, knockback resistance, damage taken and
 * dodge. Forms are found by ordinal through byId and named through a translation key built from
 * their string id.
 */
package net.cynelix.entity;

import net.minecraft.network.chat.Component;

public enum ChopperForm {
    //  width  height shadow  speed attack armor tough  kb    dmgTaken dodge
    BASE("base",          0.55f, 1.0f, 0.35f,  0.00, 0.0, 0.0, 0.0, 0.00, 1.00f, 0.15f),
    JUMPING("jumping_point", 0.8f, 2.1f, 0.5f,  0.50, 2.0, 0.0, 0.0, 0.00, 1.00f, 0.35f),
    GUARD("guard_point",  1.4f, 1.9f, 0.9f, -0.45, 3.0, 14.0, 6.0, 0.80, 0.35f, 0.00f),
    WALK("walk_point",    1.0f, 1.7f, 0.7f,  0.60, 1.0, 0.0, 0.0, 0.00, 1.00f, 0.25f),
    HORN("horn_point",    1.0f, 2.5f, 0.6f,  0.20, 6.0, 4.0, 0.0, 0.30, 0.90f, 0.00f),
    ARM("arm_point",      1.6f, 3.0f, 1.1f, -0.05,10.0, 6.0, 2.0, 0.50, 0.85f, 0.00f),
    KUNG_FU("kung_fu_point",1.0f, 2.1f, 0.6f,  0.15, 6.0, 3.0, 0.0, 0.20, 0.90f, 0.20f),
    MONSTER("monster_point",3.6f,10.0f, 2.5f,  0.15,20.0,16.0, 8.0, 1.00, 0.45f, 0.00f);

    public final String id;
    public final float  width;
    public final float  height;
    public final float  shadow;
    public final double speed;
    public final double attack;
    public final double armor;
    public final double toughness;
    public final double knockbackResistance;
    public final float  damageTaken;
    public final float  dodge;

    ChopperForm(String id, float w, float h, float s,
                double speed, double atk, double arm,
                double tough, double kb, float dmg, float dodge) {
        this.id = id; width = w; height = h; shadow = s; this.speed = speed;
        this.attack = atk; this.armor = arm; this.toughness = tough;
        this.knockbackResistance = kb; this.damageTaken = dmg; this.dodge = dodge;
    }

    /**
     * The key is "chopper.form." plus the string id, so GUARD yields "chopper.form.guard_point".
     */
    public Component displayName() {
        return Component.translatable("chopper.form." + id);
    }

    /**
     * Six forms; BASE and MONSTER are left out.
     */
    public static final ChopperForm[] COMBAT = {WALK, JUMPING, GUARD, HORN, ARM, KUNG_FU};

    /**
     * The int is the constant's ordinal, so reordering the constants changes which form an id maps
     * to. For example, 2 gives GUARD, while -1 or 8 falls back to BASE.
     */
    public static ChopperForm byId(int id) {
        ChopperForm[] all = values();
        return id >= 0 && id < all.length ? all[id] : BASE;
    }
}
