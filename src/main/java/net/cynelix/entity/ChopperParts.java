/*
 * Builds one box model per ChopperForm once, in a static initialiser, and hands the models out by
 * form. Each form method declares parts through Model.part, and every box or layer call after it
 * attaches to the part named last, so declaration order decides which part owns a box. Shared
 * builders add the head, top hat and antlers, and they rely on a part named "hat" or "head"
 * already existing. After every model is built, pack gives each box a UV corner on a 128-wide
 * sheet, picks the sheet height and measures how far the model rises above y=24.
 */
package net.cynelix.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The per-form model geometry, expressed as a tiny cube DSL.
 *
 * <p>Parts have a parent, an offset and (optionally) a rotation; boxes are
 * attached to the most recently declared part.  Box UVs are shelf-packed into
 * a sheet whose height is a power of two.</p>
 * <ul>
 *   <li>part offsets are relative to the parent part (Y down, root at y=24)</li>
 *   <li>a box is positioned relative to its part's pivot</li>
 * </ul>
 */
public final class ChopperParts {

    /**
     * Sheet width in texels; pack starts a new shelf whenever the next net would run past it.
     */
    public static final int TEX_W = 128;
    public static final int PX = 2;

    public enum Paint {
        FUR, TORSO, LEG, ARM, HOOF, MUSCLE, FUR_BALL, MANE, TUFT,
        MUZZLE, MUZZLE_BEAST, NOSE, EAR, ANTLER, FACE_BASE, FACE_REINDEER,
        FACE_KUNG_FU, FACE_MONSTER, HAT, HAT_FUZZ, HAT_BRIM, SHORTS
    }

    /**
     * One cuboid of a part; its size, offset and paint are fixed when declared, while u and v stay
     * 0 until pack assigns the top-left corner of its net.
     */
    public static final class Box {
        public final String part;
        public final float x, y, z;   // relative to part pivot
        public final float inflate;   // 0 for base layer, >0 for the shell
        public final int w, h, d;
        public final Paint paint;
        public int u, v;

        Box(String part, float x, float y, float z, int w, int h, int d, float inflate, Paint paint) {
            this.part = part; this.x = x; this.y = y; this.z = z;
            this.w = w; this.h = h; this.d = d; this.inflate = inflate; this.paint = paint;
        }

        /**
         * Width of the unfolded cube net, two sides and two faces in a row, so a 9x8x8 head box
         * needs 2*(9+8)=34 texels.
         */
        public int netW() { return 2 * (w + d); }
        /**
         * Height of the net, a depth-high strip above an h-high strip, so the same head box needs
         * 8+8=16.
         */
        public int netH() { return d + h; }
    }

    /**
     * Offsets are relative to the parent's pivot, or to the origin when parent is null; the parent
     * is found by name, so it must be declared before its children.
     */
    public record Part(String name, String parent, float x, float y, float z,
                       float rx, float ry, float rz) {}

    public static final class Model {
        public final List<Part> parts = new ArrayList<>();
        public final List<Box> boxes = new ArrayList<>();
        /**
         * texH and heightPx are both written by pack and stay 0 before it runs.
         */
        public int texH;
        public float heightPx;

        /**
         * Name of the last declared part; box and layer stamp it on each new box, so a part call
         * must come before its boxes.
         */
        private String current;

        Model part(String name, String parent, float x, float y, float z) {
            return part(name, parent, x, y, z, 0, 0, 0);
        }

        /**
         * Makes name the current part, so chained box calls after it belong to it until the next
         * part call.
         */
        Model part(String name, String parent, float x, float y, float z, float rx, float ry, float rz) {
            parts.add(new Part(name, parent, x, y, z, rx, ry, rz));
            this.current = name;
            return this;
        }

        Model box(float x, float y, float z, int w, int h, int d, Paint p) {
            return layer(x, y, z, w, h, d, 0, p);
        }

        /**
         * Inflate only enlarges the drawn shell and lowers the measured top; the UV net is sized
         * from w, h and d alone.
         */
        Model layer(float x, float y, float z, int w, int h, int d, float inflate, Paint p) {
            boxes.add(new Box(current, x, y, z, w, h, d, inflate, p));
            return this;
        }

        /** Shelf-packs the cube nets into a power-of-two texture and measures the model height. */
        void pack() {
            // Tallest nets first.
            List<Box> order = new ArrayList<>(boxes);
            // List.sort is stable, so boxes of equal net height keep declaration order and the
            // layout is the same on every run.
            order.sort((a, b) -> (b.netH()) - (a.netH()));
            int x = 0, y = 0, shelf = 0;
            for (Box b : order) {
                // A shelf is as tall as the tallest net placed on it, so moving down by that
                // amount keeps rows from overlapping.
                if (x + b.netW() > TEX_W) { x = 0; y += shelf; shelf = 0; }
                b.u = x; b.v = y;
                x += b.netW();
                shelf = Math.max(shelf, b.netH());
            }
            int used = y + shelf;
            // The sheet height is the smallest power of two from 32 up that covers every shelf: 70
            // used rows try 32, then 64, and settle on 128.
            int h = 32;
            while (h < used) h *= 2;
            this.texH = h;

            // pivot chain: Y-down, absolute
            Map<String, float[]> abs = new HashMap<>();
            // Absolute pivots add up down the chain in declaration order; rotations are not
            // applied here.
            for (Part p : parts) {
                float[] par = p.parent() == null ? new float[]{0, 0, 0} : abs.get(p.parent());
                abs.put(p.name(), new float[]{par[0] + p.x(), par[1] + p.y(), par[2] + p.z()});
            }
            // Scanning starts at the y=24 ground line, so a model with nothing above it reports a
            // height of 0. Only each box's top face counts, lowered further by its inflate, and x
            // and z are ignored. In the monster, wide antler boxes at -11 under an antler base of
            // -6 on a head at -10 reach -27, giving a height of 51.
            float top = 24;
            for (Box b : boxes) {
                float ay = abs.get(b.part)[1];
                top = Math.min(top, ay + b.y - b.inflate);
            }
            this.heightPx = 24 - top;
        }

        /**
         * Filters on the part name stamped at declaration and keeps declaration order; an unknown
         * name gives an empty list.
         */
        public List<Box> boxesOf(String part) {
            List<Box> out = new ArrayList<>();
            for (Box b : boxes) if (b.part.equals(part)) out.add(b);
            return out;
        }
    }

    /**
     * Filled once in the static block below; afterwards each lookup returns that same shared Model
     * instance.
     */
    private static final Map<ChopperForm, Model> MODELS = new EnumMap<>(ChopperForm.class);

    static {
        MODELS.put(ChopperForm.BASE, base());
        MODELS.put(ChopperForm.JUMPING, jumping());
        MODELS.put(ChopperForm.GUARD, guard());
        MODELS.put(ChopperForm.HORN, horn());
        MODELS.put(ChopperForm.WALK, walk());
        MODELS.put(ChopperForm.ARM, arm());
        MODELS.put(ChopperForm.KUNG_FU, kungFu());
        MODELS.put(ChopperForm.MONSTER, monster());
        // Packing runs only after every model is built, and each model gets its own sheet layout.
        MODELS.values().forEach(Model::pack);
    }

    private ChopperParts() {}

    /**
     * Returns the shared model for form, or null for a form that was never put in the map.
     */
    public static Model get(ChopperForm form) { return MODELS.get(form); }

    // ===== shared parts ==========================================================

    /** The big head with muzzle, nose, ears, top hat and antlers. */
    private static void bigHead(Model m, String parent, float x, float y, float z) {
        bigHead(m, parent, x, y, z, false);
    }

    /**
     * The head pivot sits under the face, which reaches 8 up from it. The hat must be built before
     * either antler set, because both name "hat" as their parent.
     */
    private static void bigHead(Model m, String parent, float x, float y, float z, boolean hornAntlers) {
        m.part("head", parent, x, y, z)
                .box(-4.5f, -8, -4, 9, 8, 8, Paint.FACE_BASE)
                .box(-2, -3.5f, -5, 4, 3, 1, Paint.MUZZLE)
                .box(-1, -4.5f, -5.6f, 2, 1, 1, Paint.NOSE)
                .box(4, -7.5f, -1, 3, 1, 2, Paint.EAR)
                .box(-7, -7.5f, -1, 3, 1, 2, Paint.EAR);
        // A crown 10 wide and 5 high on a 12-wide brim, with the hat pivot 5 above the head pivot,
        // so the crown top ends 11 above it.
        topHat(m, "head", -5, 0, 10, 5, 12);
        if (hornAntlers) {
            hornAntlers(m);
        } else {
            antlers(m, "hat", 5, -3.5f, false);
        }
    }

    /**
     * A tall stepped rack with side prongs on each side of the hat, mirrored
     * from one description.
     */
    private static void hornAntlers(Model m) {
        // Side 1 builds antler_l at x=+4.5 and side -1 builds antler_r at -4.5, each rotated by
        // -side*0.12 around z, so the two racks tilt opposite ways.
        final int[] SIDES = {1, -1};
        for (int side : SIDES) {
            String name = side > 0 ? "antler_l" : "antler_r";
            // The 3-wide trunk climbs from y=-4 to a tip at -25.5 with its lean stepping out and
            // back, and the thinner boxes with negative leans between -12 and -16.5 form prongs on
            // the other side. sx(-1, 0.5f, 3) gives -3.5, so the right box spans -3.5..-0.5,
            // mirroring 0.5..3.5 on the left.
            m.part(name, "hat", side * 4.5f, -3.5f, 0, 0, 0, -side * 0.12f)
                    .box(sx(side, 0, 3), -4, -1.5f, 3, 4, 3, Paint.ANTLER)
                    .box(sx(side, 0.5f, 3), -10, -1.5f, 3, 6, 3, Paint.ANTLER)
                    .box(sx(side, 1.5f, 3), -16, -1.5f, 3, 6, 3, Paint.ANTLER)
                    .box(sx(side, 2.5f, 3), -21, -1.5f, 3, 5, 3, Paint.ANTLER)
                    .box(sx(side, 1.5f, 3), -24, -1.5f, 3, 3, 3, Paint.ANTLER)
                    .box(sx(side, -0.5f, 3), -25.5f, -1.5f, 3, 2, 3, Paint.ANTLER)
                    .box(sx(side, -1.5f, 2), -12, -1, 2, 3, 2, Paint.ANTLER)
                    .box(sx(side, -2.5f, 2), -14.5f, -1, 2, 3, 2, Paint.ANTLER)
                    .box(sx(side, -1, 1), -16.5f, -0.5f, 1, 3, 1, Paint.ANTLER)
                    .box(sx(side, -3, 1), -16, -0.5f, 1, 2, 1, Paint.ANTLER);
        }
    }

    /** X offset of a mirrored box, given its size and a lean toward the outside. */
    private static float sx(int side, float lean, int width) {
        // On the right side the box is mirrored across the pivot.
        return side > 0 ? lean : -lean - width;
    }

    /** A top hat on {@code parent}: a flat brim, a crown and a fuzzy shell over the crown. */
    private static void topHat(Model m, String parent, float y, float z, int crownW, int crownH, int brimW) {
        // The hat pivot is the brim top: the brim fills y -1..0, the crown rises crownH above
        // that, and the fuzz layer repeats the crown's size with a 0.35 inflate; the whole hat
        // tips by -0.06 around x.
        m.part("hat", parent, 0, y, z, -0.06f, 0, 0)
                .box(-brimW / 2f, -1, -brimW / 2f, brimW, 1, brimW, Paint.HAT_BRIM)
                .box(-crownW / 2f, -1 - crownH, -crownW / 2f, crownW, crownH, crownW, Paint.HAT)
                .layer(-crownW / 2f, -1 - crownH, -crownW / 2f, crownW, crownH, crownW, 0.35f, Paint.HAT_FUZZ);
    }

    /**
     * Antlers on each side: a beam with prongs forking off it; {@code wide}
     * gives the larger rack with a thicker beam.
     */
    private static void antlers(Model m, String parent, float spread, float baseY, boolean wide) {
        // Left boxes take the first x, and each right x equals -x - width, such as 0 and -7 for
        // the 7-wide beam, which mirrors the box across the pivot.
        final int[] SIDES = {1, -1};
        for (int side : SIDES) {
            String name = side > 0 ? "antler_l" : "antler_r";
            if (wide) {
                m.part(name, parent, side * spread, baseY, -1, 0, 0, -side * 0.35f)
                        .box(side > 0 ? 0 : -7, -1, -1, 7, 2, 2, Paint.ANTLER)
                        .box(side > 0 ? 6 : -8, -8, -1, 2, 7, 2, Paint.ANTLER)
                        .box(side > 0 ? 2 : -3, -4, -0.5f, 1, 3, 1, Paint.ANTLER)
                        .box(side > 0 ? 4 : -5, -5, -0.5f, 1, 4, 1, Paint.ANTLER)
                        .box(side > 0 ? 6.5f : -7.5f, -11, -0.5f, 1, 3, 1, Paint.ANTLER)
                        .box(side > 0 ? 5 : -6, -7, -3, 1, 1, 2, Paint.ANTLER)
                        .box(side > 0 ? 7 : -8, -9, -3, 1, 1, 2, Paint.ANTLER);
            } else {
                // The small rack is a 4-long beam with two 1-wide prongs, at z=0 where the wide
                // rack uses -1.
                m.part(name, parent, side * spread, baseY, 0, 0, 0, -side * 0.25f)
                        .box(side > 0 ? 0 : -4, -1, -0.5f, 4, 1, 1, Paint.ANTLER)
                        .box(side > 0 ? 2.5f : -3.5f, -4, -0.5f, 1, 3, 1, Paint.ANTLER)
                        .box(side > 0 ? 0.8f : -1.8f, -3, -0.5f, 1, 2, 1, Paint.ANTLER);
            }
        }
    }

    // ===== forms =================================================================

    /** Default: a stubby body in a top hat, tiny arms, big head. */
    private static Model base() {
        Model m = new Model();
        // The body pivot sits at y=21 with the torso above it; the shorts layer wraps only its
        // lowest 2 rows.
        m.part("body", null, 0, 21, 0).box(-3, -5, -2, 6, 5, 4, Paint.TORSO)
                .layer(-3, -2, -2, 6, 2, 4, 0.3f, Paint.SHORTS);
        for (int side : new int[]{1, -1}) {
            // Legs hang from y=21 and are 3 tall, so they end on the y=24 ground line.
            m.part(side > 0 ? "leg_l" : "leg_r", null, side * 1.5f, 21, 0)
                    .box(-1, 0, -1, 2, 3, 2, Paint.LEG)
                    .layer(-1, 0, -1, 2, 1, 2, 0.3f, Paint.SHORTS);
            m.part(side > 0 ? "arm_l" : "arm_r", null, side * 3f, 16.5f, 0, 0, 0, -side * 0.15f)
                    .box(side > 0 ? 0 : -2, 0, -1, 2, 4, 2, Paint.ARM);
        }
        // A head pivot at 16 puts the face right on the torso top, 21-5.
        bigHead(m, null, 0, 16, 0);
        return m;
    }

    /** Jumping: long legs with shins and hooves, long arms, big head. */
    private static Model jumping() {
        Model m = new Model();
        m.part("body", null, 0, 8, 0).box(-3, -8, -2, 6, 8, 4, Paint.TORSO)
                .layer(-3, -8, -2, 6, 3, 4, 0.35f, Paint.TUFT)
                .layer(-3, -2, -2, 6, 2, 4, 0.3f, Paint.SHORTS);
        for (int side : new int[]{1, -1}) {
            String s = side > 0 ? "_l" : "_r";
            // Each leg is two parts: a thigh 8 long from y=8, then a shin whose pivot is stored 8
            // lower relative to it, and whose 7 rows plus a 1-row hoof end at 24.
            m.part("leg" + s, null, side * 2, 8, 0).box(-1.5f, 0, -1.5f, 3, 8, 3, Paint.FUR)
                    .layer(-1.5f, 0, -1.5f, 3, 3, 3, 0.3f, Paint.SHORTS);
            m.part("shin" + s, "leg" + s, 0, 8, 0).box(-1, 0, -1, 2, 7, 2, Paint.FUR)
                    .box(-1.5f, 7, -2, 3, 1, 3, Paint.HOOF);
            m.part("arm" + s, null, side * 3, 0.5f, 0, 0, 0, -side * 0.12f)
                    .box(side > 0 ? 0 : -2, 0, -1, 2, 9, 2, Paint.ARM)
                    .layer(side > 0 ? 0 : -2, 0, -1, 2, 5, 2, 0.35f, Paint.TUFT);
        }
        // A head pivot at y=0 matches the torso top, 8-8.
        bigHead(m, null, 0, 0, 0);
        return m;
    }

    /** Guard: a fur-ball with the head in front, limbs tucked in. */
    private static Model guard() {
        Model m = new Model();
        // the shell is a stack of overlapping boxes so it reads as a ball
        m.part("ball", null, 0, 22, 0)
                .box(-11, -21, -11, 22, 21, 22, Paint.FUR_BALL)
                .box(-12, -18, -9, 24, 14, 18, Paint.FUR_BALL)
                .box(-9, -18, -12, 18, 14, 24, Paint.FUR_BALL)
                .layer(-11, -21, -11, 22, 21, 22, 0.7f, Paint.TUFT);
        for (int side : new int[]{1, -1}) {
            // Stubby feet run from y=22 to the ground at 24, under a ball that spans y 1..22.
            m.part(side > 0 ? "leg_l" : "leg_r", null, side * 4, 22, 0)
                    .box(-1, 0, -1, 2, 2, 2, Paint.LEG);
        }
        // The head sits at y=5 inside the ball's upper part and at z=-8.
        bigHead(m, null, 0, 5, -8);
        return m;
    }

    /** Horn: broad furry forearms ending in hooves, tall antlers. */
    private static Model horn() {
        Model m = new Model();
        // The mane layer is half a unit larger than the torso on x and z and starts half a unit
        // higher, so it overhangs before any inflation.
        m.part("body", null, 0, 19, 0).box(-3.5f, -7, -2.5f, 7, 7, 5, Paint.TORSO)
                .layer(-4, -7.5f, -3, 8, 3, 6, 0.5f, Paint.MANE)
                .layer(-3.5f, -2, -2.5f, 7, 2, 5, 0.3f, Paint.SHORTS);
        for (int side : new int[]{1, -1}) {
            String s = side > 0 ? "_l" : "_r";
            m.part("leg" + s, null, side * 1.8f, 19, 0).box(-1.5f, 0, -1.5f, 3, 5, 3, Paint.LEG)
                    .layer(-1.5f, 0, -1.5f, 3, 2, 3, 0.3f, Paint.SHORTS);
            // Thin upper arms are mirrored with sx; the forearm pivot lies side*1 further out and
            // 3.5 lower, at an absolute x of ±5.
            m.part("arm" + s, null, side * 4, 12.5f, 0, 0, 0, -side * 0.2f)
                    .box(sx(side, 0, 2), 0, -1, 2, 4, 2, Paint.FUR);
            m.part("forearm" + s, "arm" + s, side * 1, 3.5f, 0)
                    .box(-2.5f, 0, -2.5f, 5, 6, 5, Paint.FUR_BALL)
                    .layer(-2.5f, 0, -2.5f, 5, 6, 5, 0.45f, Paint.TUFT);
            // three hoof claws on each forearm
            for (int i = 0; i < 3; i++) {
                // These calls come after the forearm part, so the claws belong to it; i=0..2 gives
                // x of -1.8, -0.4 and 1.0, starting at y=5.5 just inside the 6-tall forearm.
                m.box(-1.8f + i * 1.4f, 5.5f, -3, 1, 2, 1, Paint.HOOF);
            }
        }
        // Passing true replaces the small antlers with the tall hornAntlers rack.
        bigHead(m, null, 0, 12, 0, true);
        return m;
    }

    /** Four-legged walker: long body, reindeer head. */
    private static Model walk() {
        Model m = new Model();
        // The body pivot is shifted 1 on z; the mane covers the 6 rows at the -7 end of the
        // 14-deep torso and the shorts the 4 at the +7 end.
        m.part("body", null, 0, 12, 1).box(-4, -4, -7, 8, 8, 14, Paint.FUR)
                .layer(-4, -4, -7, 8, 9, 6, 0.45f, Paint.MANE)
                .layer(-4, -4, 3, 8, 8, 4, 0.3f, Paint.SHORTS);
        for (int side : new int[]{1, -1}) {
            String s = side > 0 ? "_l" : "_r";
            // Hind legs pivot at 15 and are 9 tall, reaching 24; the front limbs reuse the arm
            // names but pivot at 9 and are 15 tall, also reaching 24.
            m.part("leg" + s, null, side * 2.5f, 15, 6).box(-1.5f, 0, -1.5f, 3, 9, 3, Paint.LEG);
            m.part("arm" + s, null, side * 4, 9, -5).box(-2, 0, -2, 4, 15, 4, Paint.ARM)
                    .layer(-2, 0, -2, 4, 6, 4, 0.4f, Paint.MANE);
        }
        // This head is built here rather than with bigHead, with its own face and a longer muzzle,
        // and both hat and wide antlers hang from head rather than from hat.
        m.part("head", null, 0, 9, -7).box(-3.5f, -6, -6, 7, 6, 7, Paint.FACE_REINDEER)
                .box(-2, -3, -9, 4, 3, 3, Paint.MUZZLE)
                .box(-1, -3.5f, -9.6f, 2, 1, 1, Paint.NOSE)
                .box(3.5f, -5, -2, 2, 1, 2, Paint.EAR)
                .box(-5.5f, -5, -2, 2, 1, 2, Paint.EAR);
        topHat(m, "head", -4, -2.5f, 8, 4, 10);
        antlers(m, "head", 3, -5, true);
        return m;
    }

    /** Heavy-muscle form: wide torso and two huge muscled arms with hooves. */
    private static Model arm() {
        Model m = new Model();
        // The torso spans y 9..18; the tuft layer covers its top 4 rows and the shorts its bottom
        // 3.
        m.part("body", null, 0, 18, 0).box(-5, -9, -3.5f, 10, 9, 7, Paint.FUR)
                .layer(-5, -9, -3.5f, 10, 4, 7, 0.4f, Paint.TUFT)
                .layer(-5, -3, -3.5f, 10, 3, 7, 0.35f, Paint.SHORTS);
        for (int side : new int[]{1, -1}) {
            String s = side > 0 ? "_l" : "_r";
            m.part("leg" + s, null, side * 2.5f, 18, 0).box(-1.5f, 0, -1.5f, 3, 6, 3, Paint.LEG)
                    .layer(-1.5f, 0, -1.5f, 3, 3, 3, 0.3f, Paint.SHORTS);
            // Arms pivot at ±7.5, just outside the 10-wide torso, and the forearm 6 lower ends
            // with its hoof at 10+6+7+1=24.
            m.part("arm" + s, null, side * 7.5f, 10, 0).box(-3, -2, -3, 6, 8, 6, Paint.MUSCLE)
                    .layer(-3, -2, -3, 6, 4, 6, 0.4f, Paint.TUFT);
            m.part("forearm" + s, "arm" + s, 0, 6, 0).box(-3.5f, 0, -3.5f, 7, 7, 7, Paint.MUSCLE)
                    .box(-2.5f, 7, -2.5f, 5, 1, 5, Paint.HOOF);
        }
        // A head pivot at 9 is the torso top, 18-9.
        bigHead(m, null, 0, 9, 0);
        return m;
    }

    /** Kung-fu stance: squared body, shorts, its own wide face and a top hat. */
    private static Model kungFu() {
        Model m = new Model();
        m.part("body", null, 0, 16, 0).box(-6, -10, -4, 12, 10, 8, Paint.TORSO)
                .layer(-6, -10, -4, 12, 4, 8, 0.4f, Paint.TUFT)
                .layer(-6, -3, -4, 12, 3, 8, 0.35f, Paint.SHORTS);
        for (int side : new int[]{1, -1}) {
            String s = side > 0 ? "_l" : "_r";
            m.part("leg" + s, null, side * 3, 16, 0).box(-2, 0, -2, 4, 8, 4, Paint.LEG)
                    .layer(-2, 0, -2, 4, 4, 4, 0.3f, Paint.SHORTS);
            // Arms pivot at ±8.5 beside the 12-wide torso and tilt by -side*0.12 around z.
            m.part("arm" + s, null, side * 8.5f, 7, 0, 0, 0, -side * 0.12f)
                    .box(-2.5f, -1, -2.5f, 5, 9, 5, Paint.ARM);
        }
        // A custom 12x8x10 head with no muzzle box; the hat sits 7.5 above its pivot, just over
        // the 8-tall face, and the small antlers hang from the hat.
        m.part("head", null, 0, 6, 0).box(-6, -8, -5, 12, 8, 10, Paint.FACE_KUNG_FU)
                .box(-1, -4, -5.6f, 2, 1, 1, Paint.NOSE)
                .box(6, -6.5f, -1, 2, 1, 2, Paint.EAR)
                .box(-8, -6.5f, -1, 2, 1, 2, Paint.EAR);
        topHat(m, "head", -7.5f, 0, 8, 4, 11);
        antlers(m, "hat", 4, -3, false);
        return m;
    }

    /** Towering monster: huge body, long legs with shins, long arms with claws. */
    private static Model monster() {
        Model m = new Model();
        // The torso spans y -10..6, and the mane layer overhangs it by 1 on each side and starts
        // one row higher.
        m.part("body", null, 0, 6, 0).box(-7, -16, -4.5f, 14, 16, 9, Paint.FUR)
                .layer(-8, -17, -5.5f, 16, 9, 11, 0.6f, Paint.MANE)
                .layer(-7, -3, -4.5f, 14, 3, 9, 0.4f, Paint.SHORTS);
        for (int side : new int[]{1, -1}) {
            String s = side > 0 ? "_l" : "_r";
            // The thigh covers y 6..15 and the shin starts at 15, so its 8 rows plus a 1-row hoof
            // end at 24.
            m.part("leg" + s, null, side * 4, 6, 0).box(-2.5f, 0, -2.5f, 5, 9, 5, Paint.FUR)
                    .layer(-2.5f, 0, -2.5f, 5, 4, 5, 0.4f, Paint.SHORTS);
            m.part("shin" + s, "leg" + s, 0, 9, 0).box(-2, 0, -2, 4, 8, 4, Paint.FUR)
                    .box(-2.5f, 8, -3, 5, 1, 5, Paint.HOOF);
            // shoulders high, arms in shaggy cuffs
            m.part("arm" + s, null, side * 9.5f, -8, 0, 0, 0, -side * 0.1f)
                    .box(-2.5f, -1, -2.5f, 5, 12, 5, Paint.FUR)
                    .layer(-2.5f, -1, -2.5f, 5, 5, 5, 0.5f, Paint.MANE);
            // The forearm pivot lies 11 below the arm's, at y=3, and the claw loop that follows
            // attaches to it.
            m.part("forearm" + s, "arm" + s, 0, 11, 0).box(-2.5f, 0, -2.5f, 5, 10, 5, Paint.FUR);
            for (int i = 0; i < 4; i++) {
                // i=0..3 gives claw x of -2.2, -1.0, 0.2 and 1.4, each 4 tall from y=10, so they
                // hang past the forearm's lower end.
                m.box(-2.2f + i * 1.2f, 10, -1.5f, 1, 4, 1, Paint.HOOF);
            }
        }
        // A head pivot at -10 puts the face on the torso top, offset 1 on z.
        m.part("head", null, 0, -10, -1).box(-4, -7, -4.5f, 8, 7, 8, Paint.FACE_MONSTER)
                .box(-2, -3, -6.5f, 4, 3, 2, Paint.MUZZLE_BEAST)
                .box(-1, -3.5f, -7, 2, 1, 1, Paint.NOSE);
        topHat(m, "head", -5.5f, -0.5f, 10, 4, 12);
        // These wide antlers set the model's top, which gives the 51-unit height worked through in
        // pack.
        antlers(m, "head", 3.5f, -6, true);
        return m;
    }

}
