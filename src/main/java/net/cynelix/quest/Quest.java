package net.cynelix.quest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * A quest definition: an ordered list of steps ({@code TALK} to a character,
 * {@code DEFEAT} mobs, {@code REACH} a place).
 *
 * @param id        quest identity; lang keys are {@code quest.onepiece.<id>.*}
 * @param crewmate  character id tied to the quest
 */
public record Quest(String id, String giver, List<Quest.Step> steps,
                    int offer, int waiting, int finish, int after, long berries,
                    String crewmate) {

    /**
     * count is the number of kills for DEFEAT. TALK and REACH always use 1.
     */
    public enum Kind { TALK, DEFEAT, REACH }

    /** One objective. {@code target}: character id, entity-type id or place id. */
    public record Step(Kind kind, String target, int count) {
        public static Step talk(String character) { return new Step(Kind.TALK, character, 1); }
        public static Step defeat(String entityType, int count) { return new Step(Kind.DEFEAT, entityType, count); }
        public static Step reach(String place) { return new Step(Kind.REACH, place, 1); }
    }

    public Component title() { return Component.translatable("quest.onepiece." + id + ".title"); }
    /**
     * The step index goes straight into the key, e.g. quest.onepiece.koby.step.1 for step 1.
     */
    public Component objective(int step) { return Component.translatable("quest.onepiece." + id + ".step." + step); }

    private static final Map<String, Quest> ALL = new LinkedHashMap<>();
    /**
     * Registration order is kept for all() and ids(). A repeated id replaces the earlier quest but
     * keeps its original position.
     */
    private static Quest add(Quest q) { ALL.put(q.id(), q); return q; }

    /** Sample quest: defeat three zombies, then talk to the giver. */
    public static final Quest SAMPLE = add(new Quest("sample", "test_sailor",
            List.of(
                    Step.defeat("minecraft:zombie", 3),
                    Step.talk("test_sailor")),
            2, 1, 2, 1, 5000, "test_sailor"));

    /** Koby: reach Miss Love Duck's deck, defeat Alvida, then talk to Koby. */
    public static final Quest KOBY = add(new Quest("koby", "koby",
            List.of(
                    Step.reach("miss_love_duck_deck"),
                    Step.defeat("onepiece:alvida", 1),
                    Step.talk("koby")),
            4, 2, 3, 1, 500_000, "koby"));

    public static Quest get(String id) { return ALL.get(id); }
    public static Iterable<Quest> all() { return ALL.values(); }
    public static Iterable<String> ids() { return ALL.keySet(); }
}
