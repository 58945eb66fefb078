package net.cynelix.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.util.RandomSource;

/**
 * What a townsfolk looks like, with a comma-separated code form for storing it.
 * Ages are child, teen and adult. Eye, frame and accessory colours are picked so
 * they stay distinct from the hair or the eyes.
 */
public record TownsfolkLook(int age, int height, int skin, int eyes, int eyeColor, int brows, int hair, int hairColor,
                            int beard, boolean freckles, int top, int topColor, int bottom, int bottomColor,
                            int shoes, int accessory, int accColor) {

    public static final int CHILD = 0, TEEN = 1, ADULT = 2;

    // 0 light .. 7 deep
    public static final int[] SKIN = {0xFFE2C8, 0xF3C9A5, 0xE6B188, 0xD49A6A, 0xB87A4E, 0x9A5F3A, 0x7A4728, 0x58321D};
    public static final int[] HAIR = {0x1E1916, 0x3B2416, 0x6A4127, 0x8E3B1F, 0xC2622B, 0xD9B25E, 0xEEE0B4, 0x8C8C8C,
            0xE8E8E8, 0x2A4A33, 0x2B3A6B, 0xB04A7A, 0xF2A9C4};
    /** Koby's pink hair colour. */
    public static final int KOBY_PINK = 12;
    public static final int[] EYE = {0x5A3820, 0x2A1A10, 0x3D6BA8, 0x4E8A4A, 0x8A7A3A, 0x5F6366, 0xC08A3A, 0x7FB2E0};

    /** The eye colour, swapped for one that stands apart from the hair colour when the two are too close. */
    public int eyeTint() {
        int hairRgb = HAIR[hairColor];
        int own = EYE[eyeColor];
        // 110 is a Euclidean RGB distance. Pure black to pure white is about 441.7, so two colours
        // count as too close when they lie within a quarter of that range.
        if (distance(own, hairRgb) >= 110) return own;
        List<Integer> clear = new ArrayList<>();
        for (int eye : EYE) if (distance(eye, hairRgb) >= 110) clear.add(eye);
        // When no eye colour clears the hair colour, the record's own eye colour is kept rather
        // than failing.
        if (clear.isEmpty()) return own;
        // The pick depends only on the record's fields, so the same look always gets the same eye.
        // For example, eyeColor 2, skin 1 and hair 4 give 2+3+4=9, which selects index 0 of three
        // clear colours.
        return clear.get(Math.floorMod(eyeColor + skin * 3 + hair, clear.size()));
    }

    public static final int[] FRAMES = {0x2A2420, 0xC9A04A, 0xB8BCC2, 0x6B3A1E};

    /** A frame colour that stands apart from the eye colour. */
    public int frameTint() {
        int eye = eyeTint();
        // The starting frame varies with skin, hair colour and top, so townsfolk with the same
        // eyes don't all wear the same frame.
        int start = Math.floorMod(skin + hairColor * 2 + top, FRAMES.length);
        for (int i = 0; i < FRAMES.length; i++) {
            int frame = FRAMES[(start + i) % FRAMES.length];
            if (distance(frame, eye) >= 110) return frame;
        }
        // When no frame clears the eye colour, the first frame tried is used anyway.
        return FRAMES[start];
    }

    /** The accessory colour, swapped for one that stands apart from the eye colour when the two are too close. */
    public int accTint() {
        int eye = eyeTint();
        int own = CLOTH[accColor];
        if (distance(own, eye) >= 110) return own;
        for (int i = 1; i < CLOTH.length; i++) {
            // 5 and 16 share no factor, so i = 1..15 visits every other CLOTH entry exactly once.
            // This expects accColor to lie in 0..15, as clamped() guarantees.
            int c = CLOTH[(accColor + i * 5) % CLOTH.length];
            if (distance(c, eye) >= 110) return c;
        }
        return own;
    }

    private static double distance(int a, int b) {
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
        int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    // Clothing and accent colours
    public static final int[] CLOTH = {
            0xF2F0EA, 0x2E2E33, 0xB23A32, 0xD9772B, 0xE3C24A, 0x5E8C3A,
            0x2F6E5A, 0x3A6FB0, 0x24365E, 0x6B4AA0, 0xC9729A, 0x8A5A36,
            0xC9B48A, 0x7A7F86, 0x9C2F4E, 0x6E8C9E
    };

    // 0 none, 1 short, 2 buzz, 3 spiky, 4 long, 5 ponytail, 6 bun, 7 bob,
    // 8 sidepart, 9 braids, 10 curly, 11 Luffy, 12 Ace, 13 Sabo, 14 Dadan, 15 Koby, 16 Alvida
    public static final int COMMON_HAIRS = 11; // the plain everyday hairs, before the character ones
    public static final String[] HAIRS = {"", "short", "buzz", "spiky", "long", "ponytail", "bun", "bob", "sidepart", "braids", "curly", "luffy", "ace", "sabo", "dadan", "koby", "alvida"};
    public static final String[] BEARDS = {"", "stubble", "mustache", "beard", "goatee", "chops"};
    // clothing: 0 tee, 1 long sleeve, 2 tank, 3 striped, 4 vest, 5 dress,
    // 6 apron, 7 coat, 8 wrap, 9 frock, 10 gown, 11 uniform,
    // 12 robe, 13 dungarees, 14 bandit, 15 marine, 16 Koby, 17 Alvida
    public static final String[] TOPS = {"tee", "longsleeve", "tank", "striped", "vest", "dress", "apron", "coat", "wrap",
            "frock", "gown", "uniform", "robe", "dungarees", "bandit", "marine", "koby", "alvida"};
    /** Which tops carry a second decorative colour. */
    public static final boolean[] TOP_DETAIL =
            {false, true, false, true, true, false, true, true, true, true, true, true, true, true, true, true, true, true};
    /** Per top: whether its detail is drawn on the under layer. */
    public static final boolean[] DETAIL_UNDER =
            {false, false, false, false, true, false, false, true, false, true, false, false, false, true, true, false, false, true};
    /** The Marines' uniform top. */
    public static final int MARINE_TOP = 15;
    /** Tops that run down over the legs: dress, gown, dungarees. */
    public static boolean fullLength(int top) { return top == 5 || top == 10 || top == 13; }
    // 0 trousers, 1 shorts, 2 rolled-up, 3 skirt, 4 long skirt, 5 plaid
    public static final String[] BOTTOMS = {"trousers", "shorts", "rolled", "skirt", "longskirt", "plaid"};
    public static final String[] SHOES = {"", "sandals", "boots", "shoes", "socks", "alvida"};
    // accessory: 0 none, 1 bandana, 2 headscarf, 3 glasses, 4 flower, 5 cap, 6 belt,
    // 7 top hat, 8 bonnet, 9 soldier cap, 10 crown, 11 scar,
    // 12 Sabo's hat, 13 elbow guards, 14 turban, 15 comb,
    // 16 Dadan, 17 Marines' cap, 18 eyepatch, 19 skull bandana, 20 tricorn,
    // 21 Koby, 22 Alvida
    public static final String[] ACCESSORIES = {"", "bandana", "headscarf", "glasses", "flower", "cap", "belt",
            "tophat", "bonnet", "soldiercap", "crown", "scar", "sabohat", "elbowguard", "turban", "comb",
            "dadan", "marinecap", "eyepatch", "skullbandana", "tricorn", "koby", "alvida"};
    /** Accessories drawn in the accent colour. */
    public static final boolean[] ACC_TINTED =
            {false, true, true, false, false, true, false, true, true, false, false, false, false, false, true, false, false, false, false, false, false, false, false};
    /** The Marines' cap. */
    public static final int MARINE_CAP = 17;

    /** The pirate eyepatch. */
    public static final int EYEPATCH = 18;
    public static final int SKULL_BANDANA = 19;
    public static final int TRICORN = 20;
    public static final int DADAN = 16;
    public static final int KOBY = 21;
    public static final int ALVIDA = 22;
    public static final int KOBY_TOP = 16;
    public static final int ALVIDA_TOP = 17;

    /** The hair style that also has a part behind the head, or null if it has none. */
    public String hairBack() {
        String h = HAIRS[hair];
        return h.equals("long") || h.equals("ponytail") || h.equals("braids") || h.equals("dadan") || h.equals("alvida") ? h : null;
    }

    /** A pirate look, always the same for the same number. */
    public static TownsfolkLook pirate(int which) {
        // A fixed seed per number makes the look repeatable. For example, which = 1 gives seed
        // 13451. Java evaluates arguments left to right, so reordering the draws below changes
        // every pirate.
        Random r = new Random(7300L + which * 6151L);
        // Repeated entries weight the draw. Striped is 2 of 7, and vest is index 4.
        int[] tops = {0, 1, 2, 3, 3, 4, 7}; // tee, long sleeve, tank, striped, vest, coat
        // Bandana and eyepatch each appear twice, so each is drawn twice as often.
        int[] accs = {1, 18, 19, 20, 18, 0, 6, 1}; // bandana, eyepatch, skull bandana, tricorn, none, belt
        int top = tops[r.nextInt(tops.length)];
        int topColor = r.nextInt(CLOTH.length);
        int bottom = r.nextInt(3); // trousers, shorts, rolled
        int hairColor = r.nextInt(9);
        // This combination of hair colour 0 or 1, top colour 2 or 14 and shorts is rerolled to top
        // colour 8.
        if (hairColor <= 1 && (topColor == 2 || topColor == 14) && bottom == 1) topColor = 8;
        if ((hairColor == 3 || hairColor == 4) && bottom == 1) bottom = 0;
        // CHILD + 2 equals ADULT. Hair 1..10 excludes index 0 and the character hairs. A beard
        // appears six times in ten, and shoes are only boots or sandals.
        return new TownsfolkLook(CHILD + 2, 94 + r.nextInt(14), r.nextInt(SKIN.length), r.nextInt(2),
                r.nextInt(EYE.length), r.nextInt(2), 1 + r.nextInt(10), hairColor,
                r.nextInt(10) < 6 ? 1 + r.nextInt(5) : 0, r.nextInt(6) == 0,
                top, topColor, bottom, (new int[]{1, 8, 11, 12, 13})[r.nextInt(5)], r.nextBoolean() ? 2 : 1,
                accs[r.nextInt(accs.length)], r.nextInt(CLOTH.length));
    }

    /** A marine look, always the same for the same number. */
    public static TownsfolkLook marine(int which) {
        // Seeded per number like pirate(). Only the face, hair, beard and freckles vary, and the
        // uniform is fixed.
        Random r = new Random(9100L + which * 7919L);
        int[] hairs = {1, 2, 3, 8, 10, 1, 2}; // short, buzz, spiky, sidepart, curly
        return new TownsfolkLook(CHILD + 2, 95 + r.nextInt(12), r.nextInt(SKIN.length), r.nextInt(2),
                r.nextInt(EYE.length), r.nextInt(2), hairs[r.nextInt(hairs.length)], r.nextInt(9),
                r.nextInt(4) == 0 ? 1 + r.nextInt(4) : 0, r.nextInt(8) == 0,
                15, 0, 0, 8, 3, 17, 0); // marine top, trousers, shoes, marine cap
    }

    /**
     * The field order here is the order parse() reads back, 17 values in all.
     */
    public String code() {
        return age + "," + height + "," + skin + "," + eyes + "," + eyeColor + "," + brows + "," + hair + ","
                + hairColor + "," + beard + "," + (freckles ? 1 : 0) + "," + top + "," + topColor + ","
                + bottom + "," + bottomColor + "," + shoes + "," + accessory + "," + accColor;
    }

    public static TownsfolkLook parse(String code) {
        try {
            // Null input, fewer than 17 parts or a non-number throws, and that yields DEFAULT.
            // Parts beyond the 17th are ignored.
            String[] s = code.split(",");
            int[] v = new int[17];
            for (int i = 0; i < 17; i++) v[i] = Integer.parseInt(s[i].trim());
            return new TownsfolkLook(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9] != 0,
                    v[10], v[11], v[12], v[13], v[14], v[15], v[16]).clamped();
        } catch (RuntimeException e) {
            return DEFAULT;
        }
    }

    /**
     * Out-of-range indices wrap instead of failing. For example, hair -1 becomes 16. Height is
     * limited to 80..115.
     */
    private TownsfolkLook clamped() {
        return new TownsfolkLook(Math.floorMod(age, 3), Math.max(80, Math.min(115, height)),
                Math.floorMod(skin, SKIN.length), Math.floorMod(eyes, 2), Math.floorMod(eyeColor, EYE.length),
                Math.floorMod(brows, 2), Math.floorMod(hair, HAIRS.length), Math.floorMod(hairColor, HAIR.length),
                Math.floorMod(beard, BEARDS.length), freckles, Math.floorMod(top, TOPS.length),
                Math.floorMod(topColor, CLOTH.length), Math.floorMod(bottom, BOTTOMS.length),
                Math.floorMod(bottomColor, CLOTH.length), Math.floorMod(shoes, SHOES.length),
                Math.floorMod(accessory, ACCESSORIES.length), Math.floorMod(accColor, CLOTH.length));
    }

    public static final TownsfolkLook DEFAULT =
            new TownsfolkLook(ADULT, 100, 2, 0, 0, 0, 1, 1, 0, false, 0, 0, 0, 11, 3, 0, 0);

    public float scale() {
        // Any age other than CHILD or TEEN scales as an adult. At height 100, a child is 1.12 and
        // a teen is 0.9.
        float base = switch (age) {
            case CHILD -> 1.12f * height / 100f;
            case TEEN -> 0.9f * height / 100f;
            default -> height / 100f;
        };
        return base;
    }

    /** How much wider the body is drawn for Dadan, Koby and Alvida. */
    public float girth() {
        // These are accessory indices, matching DADAN, KOBY and ALVIDA.
        return switch (accessory) {
            case 16 -> 1.30f;
            case 21 -> 1.15f;
            case 22 -> 1.45f;
            default -> 1.0f;
        };
    }

    /** A random everyday townsfolk look. */
    public static TownsfolkLook random(RandomSource r) {
        // The odds are 60% adult, 20% teen and 20% child.
        int age = r.nextInt(10) < 6 ? ADULT : r.nextBoolean() ? TEEN : CHILD;
        boolean dress = r.nextInt(4) == 0;
        // One look in four is a dress. The other tops leave out the dress, the character tops and
        // the uniforms.
        int top = dress ? 5 : (new int[]{0, 1, 2, 3, 4, 6, 7, 8})[r.nextInt(8)];
        int hairColor = r.nextInt(9);
        int topColor = r.nextInt(CLOTH.length);
        // A dress always starts with a skirt, though the line below can still swap it for
        // trousers.
        int bottom = dress ? 3 : r.nextInt(BOTTOMS.length);
        int bottomColor = r.nextInt(CLOTH.length);
        if (hairColor <= 1 && (topColor == 2 || topColor == 14) && bottom == 1) topColor = 6;
        // Hair colour 3 or 4 is never paired with shorts or a skirt, even under a dress.
        if ((hairColor == 3 || hairColor == 4) && (bottom == 1 || bottom == 3)) bottom = 0;
        // Hair 0..10 covers exactly the COMMON_HAIRS. Only adults get beards, one in three. One
        // look in three gets an accessory from 1..6.
        return new TownsfolkLook(age, 92 + r.nextInt(14), r.nextInt(SKIN.length), r.nextInt(2),
                r.nextInt(EYE.length), r.nextInt(2), r.nextInt(11), hairColor,
                age == ADULT && r.nextInt(3) == 0 ? 1 + r.nextInt(4) : 0, r.nextInt(6) == 0,
                top, topColor, bottom, bottomColor, r.nextInt(5),
                r.nextInt(3) == 0 ? 1 + r.nextInt(6) : 0, r.nextInt(CLOTH.length));
    }
}
