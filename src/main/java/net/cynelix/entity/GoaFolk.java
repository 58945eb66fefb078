/*
 * Holds fixed tables of TownsfolkLook values for Goa Kingdom crowds, grouped into the district
 * arrays EDGE (15 looks), TOWN (20), HIGH (15) and GUARDS (12), plus a single KING look. Unlike
 * FooshaFolk, entries carry no names and there is no dialogue lookup, so a caller can only pick a
 * look by array and index. Every look is built through the private look helper when the class
 * initializes, and the class cannot be instantiated.
 */
package net.cynelix.entity;

/**
 * Looks for the people of the Goa Kingdom, by district.
 */
public final class GoaFolk {

    /**
     * Age codes for the first argument of look, with the same values as in FooshaFolk. Every
     * GUARDS entry and KING use ADULT, while EDGE, TOWN and HIGH mix in TEEN and CHILD rows.
     */
    private static final int CHILD = 0, TEEN = 1, ADULT = 2;

    /**
     * Uses the same seventeen-argument order as TownsfolkLook's constructor and behaves like the
     * FooshaFolk helper. All values pass through unchanged except freckles, which turns from an
     * int into a boolean.
     */
    private static TownsfolkLook look(int age, int height, int skin, int eyes, int eyeColor, int brows,
                                      int hair, int hairColor, int beard, int freckles, int top, int topColor,
                                      int bottom, int bottomColor, int shoes, int acc, int accColor) {
        // Any nonzero freckles value becomes true: the fourth EDGE row passes 1 as its tenth
        // argument and so gets freckles, while a row passing 0 gets none. No range checks happen
        // here, so every code reaches TownsfolkLook exactly as written in the tables.
        return new TownsfolkLook(age, height, skin, eyes, eyeColor, brows, hair, hairColor,
                beard, freckles != 0, top, topColor, bottom, bottomColor, shoes, acc, accColor);
    }

    /** Edge of Town. */
    public static final TownsfolkLook[] EDGE = {
            look(ADULT, 101, 4, 0, 0, 1, 2, 1, 1, 0, 6, 11, 2, 13, 2, 1, 11),
            look(ADULT, 97, 2, 0, 1, 0, 6, 2, 0, 0, 8, 12, 4, 11, 1, 2, 13),
            look(ADULT, 104, 5, 1, 0, 1, 1, 0, 3, 0, 2, 13, 0, 11, 2, 0, 0),
            look(ADULT, 95, 3, 0, 4, 0, 9, 1, 0, 1, 0, 12, 4, 15, 1, 2, 11),
            look(ADULT, 99, 6, 0, 1, 1, 2, 0, 2, 0, 4, 11, 2, 12, 2, 6, 0),
            look(ADULT, 93, 1, 1, 5, 1, 1, 7, 4, 0, 8, 15, 0, 11, 1, 1, 13),
            look(ADULT, 96, 2, 0, 0, 0, 4, 2, 0, 0, 6, 13, 4, 11, 1, 2, 12),
            look(TEEN, 98, 3, 0, 2, 1, 3, 1, 0, 1, 0, 11, 2, 12, 1, 1, 15),
            look(TEEN, 95, 4, 0, 0, 0, 5, 0, 0, 0, 0, 15, 4, 11, 1, 0, 0),
            look(CHILD, 97, 2, 0, 1, 0, 1, 2, 0, 1, 0, 12, 1, 11, 0, 0, 0),
            look(CHILD, 94, 5, 0, 0, 0, 7, 1, 0, 0, 5, 11, 3, 11, 1, 2, 13),
            look(ADULT, 102, 7, 0, 1, 1, 2, 0, 1, 0, 2, 0, 2, 13, 2, 0, 0),
            look(ADULT, 90, 2, 1, 5, 1, 6, 8, 0, 0, 8, 11, 4, 13, 1, 2, 11),
            look(ADULT, 100, 3, 0, 0, 1, 8, 2, 2, 0, 1, 13, 2, 11, 2, 1, 15),
            look(TEEN, 100, 1, 0, 4, 0, 10, 3, 0, 1, 4, 13, 0, 12, 2, 0, 0),
    };

    /** Town proper. */
    public static final TownsfolkLook[] TOWN = {
            look(ADULT, 100, 2, 0, 2, 1, 8, 1, 0, 0, 4, 8, 0, 13, 3, 0, 0),
            look(ADULT, 98, 1, 0, 1, 0, 7, 2, 0, 0, 5, 7, 3, 7, 3, 4, 0),
            look(ADULT, 103, 3, 1, 0, 1, 1, 1, 2, 0, 7, 11, 0, 1, 3, 3, 0),
            look(ADULT, 96, 0, 0, 3, 0, 6, 5, 0, 0, 5, 10, 3, 10, 3, 0, 0),
            look(ADULT, 101, 4, 0, 0, 1, 2, 0, 0, 0, 1, 7, 0, 12, 3, 5, 8),
            look(ADULT, 97, 2, 0, 2, 0, 4, 3, 0, 1, 1, 4, 4, 8, 3, 2, 0),
            look(ADULT, 105, 5, 1, 1, 1, 1, 0, 3, 0, 4, 15, 0, 1, 3, 0, 0),
            look(ADULT, 99, 1, 0, 0, 0, 10, 2, 0, 0, 7, 6, 4, 13, 3, 3, 0),
            look(ADULT, 102, 3, 0, 1, 1, 8, 7, 2, 0, 7, 13, 0, 8, 3, 3, 0),
            look(ADULT, 95, 6, 0, 1, 0, 5, 0, 0, 0, 5, 3, 3, 3, 3, 4, 0),
            look(TEEN, 99, 2, 0, 3, 1, 1, 5, 0, 0, 3, 8, 0, 12, 3, 5, 7),
            look(TEEN, 96, 0, 0, 2, 0, 9, 6, 0, 1, 5, 6, 3, 6, 3, 0, 0),
            look(TEEN, 101, 4, 0, 0, 1, 8, 1, 0, 0, 1, 0, 0, 8, 3, 0, 0),
            look(CHILD, 98, 1, 0, 2, 0, 1, 6, 0, 1, 3, 7, 1, 12, 3, 5, 2),
            look(CHILD, 96, 3, 0, 0, 0, 6, 1, 0, 0, 5, 4, 3, 4, 3, 4, 0),
            look(CHILD, 100, 2, 0, 1, 1, 2, 2, 0, 0, 0, 6, 1, 8, 3, 0, 0),
            look(ADULT, 92, 1, 1, 5, 1, 6, 7, 0, 0, 7, 9, 4, 9, 3, 3, 0),
            look(ADULT, 104, 2, 0, 2, 1, 3, 2, 4, 0, 1, 15, 0, 13, 3, 0, 0),
            look(ADULT, 97, 5, 0, 1, 0, 7, 0, 0, 0, 6, 7, 4, 15, 3, 2, 0),
            look(ADULT, 100, 0, 0, 3, 0, 4, 5, 0, 1, 1, 10, 4, 13, 3, 0, 0),
    };

    /** High Town. */
    public static final TownsfolkLook[] HIGH = {
            look(ADULT, 104, 1, 0, 2, 1, 8, 2, 2, 0, 9, 8, 0, 1, 3, 7, 1),
            look(ADULT, 99, 0, 0, 3, 0, 6, 5, 0, 0, 10, 9, 4, 9, 3, 8, 9),
            look(ADULT, 102, 2, 1, 1, 1, 1, 1, 3, 0, 9, 14, 0, 1, 3, 7, 1),
            look(ADULT, 97, 1, 0, 2, 0, 7, 6, 0, 0, 10, 10, 4, 10, 3, 8, 0),
            look(ADULT, 106, 3, 0, 0, 1, 8, 0, 0, 0, 9, 6, 0, 0, 3, 3, 0),
            look(ADULT, 98, 0, 0, 1, 0, 4, 2, 0, 0, 10, 7, 4, 7, 3, 8, 7),
            look(ADULT, 95, 1, 1, 5, 1, 1, 8, 2, 0, 9, 9, 0, 13, 3, 7, 9),
            look(ADULT, 96, 2, 0, 3, 0, 6, 7, 0, 0, 10, 14, 4, 14, 3, 3, 0),
            look(ADULT, 103, 4, 0, 1, 1, 2, 1, 4, 0, 9, 1, 0, 13, 3, 7, 1),
            look(ADULT, 100, 1, 0, 0, 0, 10, 3, 0, 0, 10, 6, 4, 6, 3, 8, 0),
            look(TEEN, 100, 0, 0, 2, 1, 8, 2, 0, 0, 9, 7, 0, 0, 3, 0, 0),
            look(TEEN, 97, 1, 0, 3, 0, 7, 5, 0, 0, 10, 0, 4, 0, 3, 8, 10),
            look(CHILD, 99, 0, 0, 2, 1, 1, 6, 0, 0, 9, 14, 0, 1, 3, 0, 0),
            look(CHILD, 96, 2, 0, 0, 0, 9, 2, 0, 0, 10, 10, 4, 10, 3, 8, 0),
            look(ADULT, 101, 3, 0, 1, 0, 5, 1, 0, 0, 10, 8, 4, 8, 3, 4, 0),
    };

    /** Guards: varied faces, all in the same uniform. */
    public static final TownsfolkLook[] GUARDS = {
            look(ADULT, 103, 2, 0, 0, 1, 2, 1, 2, 0, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 105, 4, 0, 1, 1, 1, 0, 0, 0, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 101, 1, 1, 2, 1, 2, 2, 0, 0, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 106, 6, 0, 1, 1, 1, 0, 1, 0, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 100, 0, 0, 2, 0, 1, 4, 0, 1, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 104, 3, 1, 3, 1, 2, 0, 1, 0, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 107, 5, 0, 0, 1, 1, 0, 3, 0, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 102, 7, 1, 1, 0, 2, 0, 2, 0, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 99, 2, 0, 6, 1, 8, 5, 4, 0, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 101, 1, 1, 5, 1, 1, 7, 2, 0, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 105, 6, 0, 0, 0, 2, 2, 0, 0, 11, 12, 0, 1, 2, 9, 0),
            look(ADULT, 103, 4, 1, 7, 1, 1, 3, 1, 0, 11, 12, 0, 1, 2, 9, 0),
    };

    /**
     * Stands outside every array, and its top value 12 and acc value 10 appear in no other look in
     * this class. By contrast, each GUARDS row repeats the same last seven arguments, from top 11
     * through accColor 0, so only face, hair, beard and build vary among guards. HIGH rows all use
     * top 9 or 10 and shoes 3, values no other district array uses for top.
     */
    public static final TownsfolkLook KING = look(ADULT, 101, 1, 1, 2, 1, 1, 8, 3, 0, 12, 14, 0, 1, 3, 10, 0);

    /**
     * Private so the tables are reached only through the static fields.
     */
    private GoaFolk() {}
}
