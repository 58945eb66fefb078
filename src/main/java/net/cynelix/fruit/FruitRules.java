/*
 * Registers five fruit-related game rules under the MISC category and offers static readers that
 * look up their current values from a Level's rules.
 */
package net.cynelix.fruit;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/**
 * 果实系特有游戏规则。
 */
public final class FruitRules {
    /**
     * Registration happens in static field initializers, so it runs the first time the class is
     * initialized.
     */
    public static final GameRules.Key<GameRules.BooleanValue> REPEATS = GameRules.register(
            "devilFruitRepeats", GameRules.Category.MISC, GameRules.BooleanValue.create(false));

    public static final GameRules.Key<GameRules.BooleanValue> MULTIPLE = GameRules.register(
            "devilFruitMultiple", GameRules.Category.MISC, GameRules.BooleanValue.create(false));

    public static final GameRules.Key<GameRules.IntegerValue> GUM_GUM_CHANCE = GameRules.register(
            "gumGumChance", GameRules.Category.MISC, GameRules.IntegerValue.create(500));

    /** 果实能力是否引燃方块（默认关闭）。 */
    public static final GameRules.Key<GameRules.BooleanValue> FIRE_SPREAD = GameRules.register(
            "devilFruitFireSpread", GameRules.Category.MISC, GameRules.BooleanValue.create(false));

    public static final GameRules.Key<GameRules.BooleanValue> SCAN_SWAP = GameRules.register(
            "devilFruitScanSwap", GameRules.Category.MISC, GameRules.BooleanValue.create(true));

    private FruitRules() {
    }

    public static boolean scanSwap(Level level) {
        return level.getGameRules().getBoolean(SCAN_SWAP);
    }

    public static boolean fireSpread(Level level) {
        return level.getGameRules().getBoolean(FIRE_SPREAD);
    }

    public static int gumGumChance(Level level) {
        // Clamps the result to at least 1, so a rule value of 0 or -5 is read as 1 and callers
        // never get zero or a negative number.
        return Math.max(1, level.getGameRules().getInt(GUM_GUM_CHANCE));
    }

    public static boolean repeats(Level level) {
        return level.getGameRules().getBoolean(REPEATS);
    }

    public static boolean multiple(Level level) {
        return level.getGameRules().getBoolean(MULTIPLE);
    }

    /**
     * The body is empty; calling it forces class initialization, which runs the rule registrations
     * above.
     */
    static void init() {
    }
}
