/*
 * Lists the Devil Fruits, each with an id, a chat colour, a loot flag and a kind, and finds a
 * fruit's moves by filtering Ability constants on their fruit. It also holds the level limits and
 * the quadratic XP curve.
 */
package net.cynelix.fruit;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** The Devil Fruits and each fruit's moves. */
public enum DevilFruit {

    /**
     * The only fruit with randomLoot false.
     */
    GUM_GUM("gum_gum", ChatFormatting.LIGHT_PURPLE, false, Kind.PARAMECIA),
    RUMBLE_RUMBLE("rumble_rumble", ChatFormatting.YELLOW, true, Kind.LOGIA),
    REVIVE_REVIVE("revive_revive", ChatFormatting.GREEN, true, Kind.PARAMECIA),
    FLAME_FLAME("flame_flame", ChatFormatting.GOLD, true, Kind.LOGIA),
    OPE_OPE("ope_ope", ChatFormatting.RED, true, Kind.PARAMECIA);

    /** Devil Fruit types. */
    public enum Kind { PARAMECIA, ZOAN, LOGIA }

    /**
     * Used as the upper bound for command level arguments and as the clamp for levelling up.
     */
    public static final int MAX_LEVEL = 100;
    public static final int POWER_CAP = 10;

    private final String id;
    private final ChatFormatting color;
    /** Whether the fruit can turn up as random loot. */
    private final boolean randomLoot;
    private final Kind kind;

    DevilFruit(String id, ChatFormatting color, boolean randomLoot, Kind kind) {
        this.id = id;
        this.color = color;
        this.randomLoot = randomLoot;
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    public boolean logia() { return kind == Kind.LOGIA; }

    public boolean randomLoot() { return randomLoot; }

    public String id() { return id; }

    public Component displayName() {
        return Component.translatable("fruit.onepiece." + id).withStyle(color);
    }

    public List<Ability> abilities() {
        // Keeps Ability declaration order and returns an unmodifiable list.
        return Arrays.stream(Ability.values()).filter(a -> a.fruit() == this).toList();
    }

    /** XP needed to advance past this level; grows quadratically. */
    public static int xpToNext(int level) {
        // Example: level 3 needs 80 × 3 × 3 = 720 XP, and level 0 needs 0; at MAX_LEVEL it is
        // 800,000, well within int range.
        return 80 * level * level;
    }

    public static DevilFruit byId(String id) {
        // Compares by exact id, so an unknown or null id gives null.
        for (DevilFruit f : values()) if (f.id.equals(id)) return f;
        return null;
    }
}
