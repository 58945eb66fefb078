package net.cynelix.haki;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public enum HakiType {

    OBSERVATION("observation", ChatFormatting.AQUA),
    ARMAMENT("armament", ChatFormatting.DARK_GRAY),
    CONQUEROR("conqueror", ChatFormatting.DARK_RED);

    /** Hard cap on every haki's raw level. */
    public static final int MAX_LEVEL = 100;

    /** Haki level past which a haki's power reading stops growing. */
    public static final int POWER_CAP = 10;

    private final String id;
    private final ChatFormatting color;

    HakiType(String id, ChatFormatting color) {
        this.id = id;
        this.color = color;
    }

    public String id() {
        return id;
    }

    public ChatFormatting color() {
        return color;
    }

    public Component displayName() {
        return Component.translatable("haki.onepiece." + id).withStyle(color);
    }

    /** XP needed to advance from {@code level} to {@code level + 1}. */
    public static int xpToNext(int level) {
        // Grows with the square of the level. For example, level 3 needs 900 XP and level 100
        // needs 1,000,000, so an int does not overflow here.
        return 100 * level * level;
    }

    public static HakiType byId(String id) {
        for (HakiType t : values()) {
            if (t.id.equals(id)) return t;
        }
        // Unknown ids give null rather than an exception, so callers must check for it.
        return null;
    }
}
