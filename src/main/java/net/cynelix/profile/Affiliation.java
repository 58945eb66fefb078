package net.cynelix.profile;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** The side a player belongs to; marines are restricted to races that may serve. */
public enum Affiliation {
    PIRATE("pirate", ChatFormatting.DARK_RED),
    MARINE("marine", ChatFormatting.BLUE),
    REVOLUTIONARY("revolutionary", ChatFormatting.DARK_GREEN);

    private final String id;
    private final ChatFormatting color;

    Affiliation(String id, ChatFormatting color) {
        this.id = id;
        this.color = color;
    }

    public String id() {
        return id;
    }

    public Component displayName() {
        return Component.translatable("affiliation.onepiece." + id).withStyle(color);
    }

    /** Everyone except marines can carry a bounty. */
    public boolean wanted() {
        return this != MARINE;
    }

    public boolean allows(Race race) {
        // Only MARINE restricts races. A player with no race yet (null) is still allowed, so the
        // check has to be repeated once a race is chosen.
        return this != MARINE || race == null || race.canBeMarine();
    }

    public static Affiliation byId(String id) {
        for (Affiliation a : values()) {
            if (a.id.equals(id)) return a;
        }
        // Unknown ids, including null, give null, so callers must handle a missing affiliation.
        return null;
    }
}
