/*
 * Lists the birthplaces a Human character can pick, each with a string id used for storage,
 * command input and a translation key such as "origin.onepiece.wano"; byId returns null for
 * unknown text.
 */
package net.cynelix.profile;

import net.minecraft.network.chat.Component;

/**
 * Where a Human character was born.
 */
public enum Origin {
    SEAS("seas"),
    OHARA("ohara"),
    WANO("wano");

    public static final float WANO_HEIGHT = 2.1f;
    public static final float WANO_SWORD_BONUS = 0.2f;

    private final String id;

    Origin(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public Component displayName() {
        return Component.translatable("origin.onepiece." + id);
    }

    public static Origin byId(String id) {
        for (Origin o : values()) {
            if (o.id.equals(id)) return o;
        }
        return null;
    }
}
