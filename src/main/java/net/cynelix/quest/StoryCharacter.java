package net.cynelix.quest;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.cynelix.entity.TownsfolkLook;

/**
 * A key character of the story. Display name and dialogue are lang keys
 * ({@code character.onepiece.<id>} and {@code character.onepiece.<id>.idle.N});
 * the model is one {@link TownsfolkLook}.
 */
public record StoryCharacter(String id, TownsfolkLook look, int idleLines, int crewLines) {
    public Component name() {
        return Component.translatable("character.onepiece." + id);
    }

    /**
     * Declared before the constants below: static fields initialize in text order, so add() would
     * hit a null map if this moved after them. Insertion order sets the order of ids().
     */
    private static final Map<String, StoryCharacter> ALL = new LinkedHashMap<>();

    private static StoryCharacter add(StoryCharacter c) {
        ALL.put(c.id(), c);
        return c;
    }

    /** The giver of the test quest; {@code /quest sample} places one to talk to. */
    public static final StoryCharacter TEST_SAILOR = add(new StoryCharacter("test_sailor", new TownsfolkLook(
            2, 100, 2, 0, 0, 0, 2, 1, 1, false, 3, 7, 0, 1, 2, 1, 2), 1, 3));

    public static final StoryCharacter KOBY = add(new StoryCharacter("koby", new TownsfolkLook(
            1, 96, 1, 0, 1, 0, 15, 12, 0, false, 16, 0, 0, 8, 3, 21, 0), 2, 4));

    public static StoryCharacter get(String id) {
        // Returns null for an unknown id, and callers check for it.
        return ALL.get(id);
    }

    public static Iterable<String> ids() {
        return ALL.keySet();
    }
}
