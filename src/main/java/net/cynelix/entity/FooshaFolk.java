/*
 * Holds a fixed table of Foosha Village residents, each a name paired with a TownsfolkLook built
 * through the private look helper, plus two lookups for residents who have dialogue. The index
 * constants FAMILY, FAMILY_SIZE and VILLAGERS carve PEOPLE into ranges, so they stay correct only
 * while the array order does. A caller goes from a name to a dialogue key with talk, then from
 * that key to a line count with lines. All state is static and is built when the class
 * initializes, and the class cannot be instantiated.
 */
package net.cynelix.entity;

/**
 * Named residents of Foosha Village and their looks, plus the dialogue keys of those who talk.
 */
public final class FooshaFolk {

    /**
     * Names need not be unique: the last four entries all share the name Mountain Bandit, so
     * anything keyed by name, such as talk, treats them alike.
     */
    public record Person(String name, TownsfolkLook look) {}

    /**
     * Age codes passed as the first argument of look; GoaFolk declares the same three values.
     */
    private static final int CHILD = 0, TEEN = 1, ADULT = 2;

    /**
     * Takes the seventeen fields in TownsfolkLook's constructor order and passes them straight
     * through, except freckles, which is an int here and becomes true for any nonzero value.
     * Rika's tenth argument is 1, so her look has freckles, while Makino's 0 gives none.
     */
    private static TownsfolkLook look(int age, int height, int skin, int eyes, int eyeColor, int brows,
                                      int hair, int hairColor, int beard, int freckles, int top, int topColor,
                                      int bottom, int bottomColor, int shoes, int acc, int accColor) {
        return new TownsfolkLook(age, height, skin, eyes, eyeColor, brows, hair, hairColor,
                beard, freckles != 0, top, topColor, bottom, bottomColor, shoes, acc, accColor);
    }

    /**
     * Order carries meaning: indices 0 to 29 form the VILLAGERS range, and 30 to 32 hold Kid
     * Luffy, Kid Ace and Kid Sabo, which fall in neither range. Indices 33 to 39 are the seven
     * FAMILY entries: Dadan, Dogra, Magra and four Mountain Bandits. Inserting or removing a row
     * shifts these ranges, so FAMILY, FAMILY_SIZE and VILLAGERS must change with it; the numbered
     * markers are plain comments and nothing checks them.
     */
    public static final Person[] PEOPLE = {
            /* 0 */ new Person("Makino", look(ADULT, 98, 1, 0, 1, 0, 7, 9, 0, 0, 6, 3, 4, 7, 3, 1, 3)),
            /* 1 */ new Person("Woop Slap", look(ADULT, 92, 2, 1, 5, 1, 1, 8, 3, 0, 7, 11, 0, 12, 2, 3, 0)),
            /* 2 */ new Person("Hanzo", look(ADULT, 103, 4, 0, 0, 1, 2, 0, 1, 0, 3, 8, 2, 12, 1, 1, 2)),
            /* 3 */ new Person("Ume", look(ADULT, 97, 1, 0, 2, 0, 6, 2, 0, 0, 5, 10, 3, 10, 3, 4, 0)),
            /* 4 */ new Person("Gonzo", look(ADULT, 105, 3, 1, 1, 1, 1, 1, 3, 0, 2, 0, 0, 11, 2, 6, 0)),
            /* 5 */ new Person("Rika", look(TEEN, 96, 2, 0, 4, 0, 5, 1, 0, 1, 1, 10, 0, 11, 3, 0, 0)),
            /* 6 */ new Person("Tobio", look(CHILD, 100, 3, 0, 0, 0, 3, 2, 0, 0, 0, 6, 1, 12, 3, 0, 0)),
            /* 7 */ new Person("Mina", look(CHILD, 96, 1, 0, 2, 0, 9, 5, 0, 1, 5, 7, 3, 7, 1, 4, 0)),
            /* 8 */ new Person("Old Kasumi", look(ADULT, 90, 1, 1, 5, 1, 6, 7, 0, 0, 8, 6, 4, 6, 1, 3, 0)),
            /* 9 */ new Person("Dorin", look(ADULT, 101, 4, 1, 0, 1, 1, 2, 2, 0, 4, 11, 0, 12, 2, 5, 5)),
            /* 10 */ new Person("Petra", look(ADULT, 99, 5, 0, 1, 0, 10, 0, 0, 0, 1, 3, 4, 11, 3, 2, 4)),
            /* 11 */ new Person("Sota", look(TEEN, 102, 2, 0, 0, 1, 8, 1, 0, 0, 1, 0, 0, 1, 3, 0, 0)),
            /* 12 */ new Person("Yuzu", look(CHILD, 98, 2, 0, 3, 0, 7, 2, 0, 1, 0, 15, 3, 9, 3, 0, 0)),
            /* 13 */ new Person("Brand", look(ADULT, 106, 5, 1, 1, 1, 0, 0, 3, 0, 2, 1, 0, 11, 2, 6, 0)),
            /* 14 */ new Person("Lily", look(TEEN, 95, 0, 0, 2, 0, 4, 6, 0, 0, 3, 2, 3, 8, 3, 0, 0)),
            /* 15 */ new Person("Kenji", look(ADULT, 100, 6, 0, 1, 1, 2, 0, 4, 0, 3, 7, 2, 12, 1, 0, 0)),
            /* 16 */ new Person("Hana", look(ADULT, 96, 3, 0, 0, 0, 4, 1, 0, 0, 5, 4, 3, 4, 1, 4, 0)),
            /* 17 */ new Person("Pip", look(CHILD, 94, 4, 0, 1, 0, 1, 5, 0, 0, 3, 5, 1, 12, 3, 5, 7)),
            /* 18 */ new Person("Marta", look(ADULT, 97, 2, 1, 4, 0, 6, 2, 0, 0, 6, 7, 4, 11, 3, 2, 0)),
            /* 19 */ new Person("Old Toma", look(ADULT, 93, 3, 1, 5, 1, 1, 8, 2, 0, 8, 11, 0, 11, 1, 0, 0)),
            /* 20 */ new Person("Rei", look(TEEN, 98, 6, 0, 1, 0, 10, 0, 0, 0, 0, 5, 1, 12, 1, 1, 4)),
            /* 21 */ new Person("Sachi", look(CHILD, 97, 0, 0, 2, 0, 5, 5, 0, 0, 0, 10, 3, 9, 3, 0, 0)),
            /* 22 */ new Person("Jiro", look(ADULT, 104, 3, 0, 0, 1, 3, 1, 1, 0, 2, 13, 2, 8, 0, 1, 7)),
            /* 23 */ new Person("Fumiko", look(ADULT, 99, 1, 0, 0, 0, 8, 3, 0, 0, 7, 9, 4, 1, 3, 0, 0)),
            /* 24 */ new Person("Benny", look(TEEN, 100, 4, 0, 0, 1, 1, 2, 0, 0, 4, 14, 0, 12, 2, 5, 8)),
            /* 25 */ new Person("Coco", look(CHILD, 95, 5, 0, 1, 0, 6, 0, 0, 0, 5, 3, 3, 3, 1, 4, 0)),
            /* 26 */ new Person("Ganta", look(ADULT, 102, 2, 1, 0, 1, 8, 0, 2, 0, 1, 15, 0, 1, 3, 3, 0)),
            /* 27 */ new Person("Oyuki", look(ADULT, 95, 0, 0, 5, 0, 4, 0, 0, 0, 8, 2, 4, 2, 1, 4, 0)),
            /* 28 */ new Person("Kai", look(CHILD, 99, 3, 0, 0, 1, 2, 1, 0, 1, 0, 7, 1, 11, 0, 0, 0)),
            /* 29 */ new Person("Granny Sen", look(ADULT, 89, 2, 1, 5, 1, 10, 8, 0, 0, 1, 10, 4, 12, 3, 3, 0)),
            /* 30 */ new Person("Kid Luffy", look(CHILD, 92, 2, 0, 1, 0, 11, 0, 0, 0, 0, 2, 1, 7, 1, 11, 0)),
            /* 31 */ new Person("Kid Ace", look(CHILD, 100, 2, 1, 1, 1, 12, 0, 0, 0, 2, 3, 1, 8, 1, 13, 0)),
            /* 32 */ new Person("Kid Sabo", look(CHILD, 100, 1, 0, 2, 0, 13, 5, 0, 0, 7, 7, 1, 15, 3, 0, 0)),
            /* 33 */ new Person("Dadan", look(ADULT, 115, 2, 1, 1, 1, 14, 4, 0, 0, 1, 0, 5, 5, 2, 16, 0)),
            /* 34 */ new Person("Dogra", look(ADULT, 80, 2, 0, 1, 1, 0, 0, 1, 0, 13, 10, 0, 0, 3, 14, 0)),
            /* 35 */ new Person("Magra", look(ADULT, 112, 2, 0, 1, 1, 0, 0, 5, 0, 14, 11, 1, 6, 4, 15, 0)),
                    new Person("Mountain Bandit", look(ADULT, 104, 3, 0, 0, 1, 2, 0, 3, 0, 4, 11, 0, 13, 2, 14, 12)),
                    new Person("Mountain Bandit", look(ADULT, 99, 4, 1, 1, 0, 2, 1, 1, 0, 2, 12, 2, 8, 1, 14, 0)),
                    new Person("Mountain Bandit", look(ADULT, 107, 5, 0, 0, 1, 2, 0, 2, 0, 8, 13, 0, 11, 2, 14, 3)),
                    new Person("Mountain Bandit", look(ADULT, 101, 1, 1, 1, 1, 2, 2, 4, 0, 1, 6, 0, 1, 2, 14, 12))
    };

    /** Index in {@link #PEOPLE} where Dadan's family begins. */
    public static final int FAMILY = 33;
    /** Number of family entries starting at {@link #FAMILY}. */
    public static final int FAMILY_SIZE = 7;
    /** Number of ordinary villagers at the start of {@link #PEOPLE}. */
    public static final int VILLAGERS = 30;

    /** Dialogue key for a named person, or an empty string if they have none. */
    public static String talk(String name) {
        // Matches the exact display name, case-sensitively, so only the six names listed return a
        // key; a null name makes the String switch throw NullPointerException.
        return switch (name) {
            case "Makino" -> "makino";
            case "Woop Slap" -> "woop";
            case "Kid Luffy" -> "luffy";
            case "Kid Ace" -> "ace";
            case "Kid Sabo" -> "sabo";
            case "Dadan" -> "dadan";
            // Every other resident, including each Mountain Bandit and villagers such as Hana,
            // gets the empty key.
            default -> "";
        };
    }

    /** Number of dialogue lines for a dialogue key. */
    public static int lines(String key) {
        // Only woop gets 5. Every other key gets 6, including keys that talk never returns. A null
        // key throws NullPointerException from equals.
        return key.equals("woop") ? 5 : 6;
    }

    /**
     * Private so the class is used only through its static members.
     */
    private FooshaFolk() {}
}
