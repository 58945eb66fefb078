package net.cynelix.worldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.cynelix.block.ModBlocks;
import net.cynelix.block.TallDoorBlock;
import net.cynelix.cannon.Cannons;
import net.cynelix.entity.AlvidaEntity;
import net.cynelix.entity.CharacterEntity;
import net.cynelix.entity.ModEntities;
import net.cynelix.quest.StoryCharacter;
import net.cynelix.ship.ModShips;
import net.cynelix.ship.SailPostBlock;
import net.cynelix.ship.ShipWood;

/**
 * Alvida's ship, anchored in open sea off Dawn Island.  Built from a block plan that is
 * placed chunk by chunk during generation, or all at once by {@link #buildNow}.
 */
public final class MissLoveDuck {

    /** Distance range from Dawn Island at which she is anchored. */
    static final int NEAR = 1300;
    static final int FAR = 2600;
    /** Extra clearance kept from islands. */
    static final int ISLAND_CLEAR = 60;
    /** Minimum distance from the world centre. */
    static final int CENTRE_CLEAR = 600;

    /** True when no island and no RedLine wall is close to (x, z). */
    private static boolean openSea(RedLineLayout layout, int x, int z) {
        for (int[] i : IslandField.islandsNear(layout, x, z, 1)) {
            // Each entry is read as x, z and i[2]. The required clearance is i[2] times 1.37 plus
            // twice ISLAND_CLEAR. Example: i[2] = 100 needs more than 137 + 120 = 257 blocks.
            if (Math.hypot(i[0] - x, i[1] - z) < i[2] * 1.37 + ISLAND_CLEAR + ISLAND_CLEAR) {
                return false;
            }
        }
        RedLineLayout.Wall w = layout.wallNear(x, z);
        // Having no wall counts as open sea; otherwise the wall's footprint must be more than 350
        // blocks away.
        return w == null || w.distanceToFootprint(x, z) > 350.0;
    }

    /** Sea level she floats at. */
    public static final int WATER_Y = 62;

    /** Local ship coordinates relative to the origin, bow toward -Z. */
    static final int
            BOW = -41, STERN = 39,
            DECK = 6,   // top deck level
            BEAM = 11,       // half-beam amidships
            FORE_Z = -17, MAIN_Z = 0, MIZZEN_Z = 17,  // the three masts
            FORE_A = -34, FORE_B = -24, // forecastle front and back walls
            CABIN_Z = 26,               // front wall of the stern cabin
            KOBY_X = -3, KOBY_DY = -5, KOBY_Z = 10,  // where Koby stands in the hold
            TREASURE_Z = 22,            // treasure room bulkhead
            CHEST_Z = 32,               // the treasure chest
            GUNPORTS[] = { -22, -15, -8, 8, 15 },    // per side
            TOP = 54, // upper extent of the rigging
            BEAK = -66; // tip of the figurehead's beak

    /** Cached per island: the block plan and the anchor spot. */
    private static final Map<DawnIsland, BlockPlan> PLANS = new WeakHashMap<>();
    private static final Map<DawnIsland, BlockPos> SPOTS = new WeakHashMap<>();

    private MissLoveDuck() {
    }

    /** The ship's anchor point in open water off the island. */
    public static BlockPos origin(DawnIsland dawn) {
        // The lock guards the WeakHashMap, which is not thread-safe on its own. An entry goes once
        // its DawnIsland key is no longer referenced. spot reads only the island's fields, so a
        // recomputed spot comes out the same.
        synchronized (SPOTS) {
            return SPOTS.computeIfAbsent(dawn, MissLoveDuck::spot);
        }
    }

    private static BlockPos spot(DawnIsland dawn) {
        RedLineLayout layout = dawn.layout;
        // This is the bearing from the island toward the world centre (0, 0).
        double toCentre = Math.atan2(-dawn.cz, -dawn.cx);
        // nearest open-water spot first, trying angles alternately either side of the line to the centre
        for (int dist = NEAR; dist <= FAR; dist += 100) {
            for (int k = 0; k <= 8; k++) {
                int side = (k % 2 == 0) ? 1 : -1;
                // (k + 1) / 2 rounds down, so k = 0..8 gives offsets of 0, -12, +12, -24, +24 …
                // +48 degrees. That is nine bearings within 48 degrees of the line toward the
                // centre, nearest first.
                double a = toCentre + Math.toRadians(side * ((k + 1) / 2) * 12);
                int x = dawn.cx + (int) Math.round(Math.cos(a) * dist);
                int z = dawn.cz + (int) Math.round(Math.sin(a) * dist);
                // An accepted spot always has x >= 128 and z <= -128 and lies at least 600 blocks
                // from the world centre. This cheap test runs before the open-sea test.
                if (x < 128 || z > -128 || Math.hypot(x, z) < CENTRE_CLEAR) continue;
                // With no layout, the open-sea test is skipped and the first spot in range wins.
                if (layout != null && !openSea(layout, x, z)) continue;
                return new BlockPos(x, WATER_Y, z);
            }
        }
        // This is the fallback when no candidate passes: it points straight toward the centre at
        // NEAR and truncates instead of rounding. Neither the quadrant test nor the open-sea test
        // is applied here.
        return new BlockPos(dawn.cx + (int) (Math.cos(toCentre) * NEAR), WATER_Y,
                dawn.cz + (int) (Math.sin(toCentre) * NEAR));
    }

    /** Bounding box of the ship, figurehead and rigging included. */
    public static AABB bounds(DawnIsland dawn) {
        BlockPos o = origin(dawn);
        // Relative extents are x -15..+16, y -12..+56 and z -68..+42. This covers the beak tip at
        // -66, the main flag pole topping out at TOP - 1, the keel (bottom is never below -9) and
        // the anchor chain at -8.
        return new AABB(o.getX() - BEAM - 4, o.getY() - 12, o.getZ() + BEAK - 2,
                o.getX() + BEAM + 5, o.getY() + TOP + 2, o.getZ() + STERN + 3);
    }

    /** Rough horizontal test for being close to the ship. */
    public static boolean near(DawnIsland dawn, int x, int z) {
        BlockPos o = origin(dawn);
        // This is a box only, with no height test: |dx| < 40, and dz lies between -86 and +59,
        // both exclusive.
        return Math.abs(x - o.getX()) < 40 && z - o.getZ() > BEAK - 20 && z - o.getZ() < STERN + 20;
    }

    public static boolean onTopDeck(DawnIsland dawn, Vec3 pos) {
        BlockPos o = origin(dawn);
        double x = pos.x - o.getX(), y = pos.y - o.getY(), z = pos.z - o.getZ();
        // x - 0.5 is measured from the centre of the origin column. Feet must be at least 0.9
        // above the deck block's base, so standing on it. They may be at most 14 above, which
        // reaches the forecastle and cabin roofs at DECK + 6.
        return Math.abs(x - 0.5) <= BEAM + 1.0 && z >= BOW - 1 && z <= STERN + 1.5
                && y >= DECK + 0.9 && y <= DECK + 14;
    }

    /** Alvida's spot on the top deck, just forward of the main mast. */
    public static Vec3 alvidaSpot(DawnIsland dawn) {
        BlockPos o = origin(dawn);
        // She stands on the centreline, five blocks forward of the main mast, feet on the deck.
        return new Vec3(o.getX() + 0.5, o.getY() + DECK + 1, o.getZ() + MAIN_Z - 5 + 0.5);
    }

    /** Koby's spot in the hold. */
    public static BlockPos kobySpot(DawnIsland dawn) {
        // KOBY_DY = -5 stands him on the hold floor; the hull is filled solid at dy -6 and below.
        return origin(dawn).offset(KOBY_X, KOBY_DY, KOBY_Z);
    }

    /** A random top-deck position around the main mast; null if that spot isn't clear. */
    public static BlockPos deckSpot(DawnIsland dawn, RandomSource r) {
        // x is -8..8 and z is -22..23 relative to the origin, a span that covers all three masts.
        int x = r.nextInt(17) - 8;
        int z = MAIN_Z - 22 + r.nextInt(46);
        BlockPos at = origin(dawn).offset(x, DECK + 1, z);
        BlockPlan plan = plan(dawn);
        BlockState floor = plan.get(x, DECK, z);
        // The planned floor must be solid, and the two cells above must be unplanned or planned as
        // air. The plan is checked, not the world, so later changes in the world are not seen.
        // Callers get null and no retry.
        if (floor != null && !floor.isAir() && (!plan.has(x, DECK + 1, z) || plan.get(x, DECK + 1, z).isAir())
                && (!plan.has(x, DECK + 2, z) || plan.get(x, DECK + 2, z).isAir())) {
            return at;
        }
        return null;
    }

    /** The ship's planned blocks are protected, except the loose treasure below decks. */
    public static boolean protects(ServerLevel level, BlockPos pos) {
        DawnIsland dawn = DawnIsland.forLevel(level);
        // The cheap box test runs before the per-position plan lookup. A level without a Dawn
        // Island protects nothing.
        if (dawn == null || !bounds(dawn).contains(Vec3.atCenterOf(pos))) return false;
        if (!plan(dawn).containsWorld(pos)) return false; // only blocks that belong to the plan
        // Treasure is judged by the block now in the world. Every other planned position stays
        // protected whatever stands there now.
        return !isTreasure(dawn, pos, level.getBlockState(pos));
    }

    /** Loot blocks in the treasure room below decks, aft of the bulkhead. */
    static boolean isTreasure(DawnIsland dawn, BlockPos pos, BlockState state) {
        BlockPos o = origin(dawn);
        // Treasure must be below sea level and strictly aft of the bulkhead. The gold blocks and
        // pouch in Alvida's cabin stand above the deck, so they stay protected.
        if (pos.getY() >= o.getY() || pos.getZ() - o.getZ() <= TREASURE_Z) return false;
        return state.is(Blocks.GOLD_BLOCK) || state.is(Blocks.IRON_BLOCK)
                || state.is(Blocks.DIAMOND_ORE) || state.is(ModBlocks.MONEY_POUCH.get());
    }

    public static boolean within(ServerLevel level, BlockPos pos) {
        DawnIsland dawn = DawnIsland.forLevel(level);
        // This box is two blocks inside bounds on every side.
        return dawn != null && bounds(dawn).deflate(2).contains(Vec3.atCenterOf(pos));
    }

    /**
     * Places this chunk's share of the ship during generation, and spawns Koby when the
     * chunk holding his spot gets placed.
     */
    static boolean place(WorldGenLevel level, ChunkPos chunk, DawnIsland dawn) {
        BlockPlan plan = plan(dawn);
        boolean touched;
        // placeChunk runs under the plan's own lock, so two chunks never place through the same
        // plan at once.
        synchronized (plan) {
            touched = plan.placeChunk(level, chunk);
        }
        BlockPos k = kobySpot(dawn);
        // Koby is added only when this call placed blocks and this chunk holds his spot. The >> 4
        // turns block coordinates into chunk coordinates.
        if (touched && (k.getX() >> 4) == chunk.x && (k.getZ() >> 4) == chunk.z) {
            CharacterEntity koby = ModEntities.CHARACTER.get().create(level.getLevel());
            if (koby != null) {
                koby.setCharacter(StoryCharacter.KOBY, null);
                // Yaw 180 faces north, toward the bow at -Z.
                koby.moveTo(k.getX() + 0.5, k.getY(), k.getZ() + 0.5, 180.0f, 0.0f);
                level.addFreshEntity(koby);
            }
        }
        return touched;
    }

    /** Rebuilds the whole ship at once; returns the number of blocks placed. */
    public static int buildNow(ServerLevel level, DawnIsland dawn) {
        AABB box = bounds(dawn);
        // Alvida is discarded here but not respawned. The 20-block margin reaches past the ship's
        // box on every side.
        for (AlvidaEntity a : level.getEntitiesOfClass(AlvidaEntity.class, box.inflate(20))) {
            a.discard();
        }
        // remove unowned Koby copies around the ship
        for (CharacterEntity c : level.getEntitiesOfClass(CharacterEntity.class, box.inflate(20),
                c -> c.character().equals(StoryCharacter.KOBY.id()) && c.owner() == null)) {
            c.discard();
        }
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = (int) box.minX; x <= (int) box.maxX; x++) {
            for (int z = (int) box.minZ; z <= (int) box.maxZ; z++) {
                // getChunk loads the chunk first, so the reads below see its real blocks.
                level.getChunk(x >> 4, z >> 4);
                for (int y = (int) box.minY; y <= (int) box.maxY; y++) {
                    m.set(x, y, z);
                    // Only blocks that natural() rejects are reset, so the seabed and existing
                    // water stay. Flags 18 are UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE: clients are
                    // told, but neighbours get no shape updates while the area is half cleared.
                    if (!natural(level.getBlockState(m))) {
                        // clear to water up to sea level, air above
                        level.setBlock(m, y <= WATER_Y ? Blocks.WATER.defaultBlockState()
                                : Blocks.AIR.defaultBlockState(), 18);
                    }
                }
            }
        }
        BlockPlan plan = plan(dawn);
        // The count is a one-element array so the lambda can update it.
        int[] n = {0};
        plan.forEach((pos, state) -> {
            // These are the same flags as the clearing pass. Without neighbour shape updates, a
            // bed head or door part placed before its partner stays as planned.
            level.setBlock(pos, state, 18);
            n[0]++;
        });
        // Block entity data goes in only after every block is set, so the containers it fills
        // already exist.
        plan.applyBlockEntityData(level);
        BlockPos k = kobySpot(dawn);
        // A new Koby is always spawned. The pass above removed only unowned copies, so a Koby with
        // an owner stays alongside this one.
        CharacterEntity koby = ModEntities.CHARACTER.get().create(level);
        if (koby != null) {
            koby.setCharacter(StoryCharacter.KOBY, null);
            koby.moveTo(k.getX() + 0.5, k.getY(), k.getZ() + 0.5, 180.0f, 0.0f);
            level.addFreshEntity(koby);
        }
        return n[0];
    }

    /** Sea and seabed blocks that are left alone when clearing. */
    private static boolean natural(BlockState s) {
        return s.isAir() || s.is(Blocks.WATER) || s.is(BlockTags.SAND)
                || s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(BlockTags.DIRT)
                || s.is(Blocks.GRAVEL) || s.is(Blocks.CLAY) || s.is(Blocks.KELP)
                || s.is(Blocks.KELP_PLANT) || s.is(Blocks.SEAGRASS) || s.is(Blocks.TALL_SEAGRASS)
                || s.is(Blocks.SEA_PICKLE) || s.is(BlockTags.CORAL_BLOCKS) || s.is(BlockTags.CORALS)
                || s.is(Blocks.MAGMA_BLOCK) || s.is(Blocks.BUBBLE_COLUMN) || s.is(BlockTags.ICE);
    }

    /**
     * Clears the blocks of an older copy of the ship at its former fixed spot next to the
     * island and removes the unowned Koby there.  Returns the number of blocks reset.
     */
    public static int clearOldCopy(ServerLevel level, DawnIsland dawn) {
        // The scan box runs x ±12, z -40..+26 and dy -9..+38 around the former spot.
        BlockPos old = dawn.at(-430, WATER_Y, 40);
        int n = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = old.getX() - BEAM - 1; x <= old.getX() + BEAM + 1; x++) {
            for (int z = old.getZ() - 40; z <= old.getZ() + STERN - 13; z++) {
                level.getChunk(x >> 4, z >> 4);
                for (int y = old.getY() - 9; y <= old.getY() + TOP - 16; y++) {
                    m.set(x, y, z);
                    if (!natural(level.getBlockState(m))) {
                        level.setBlock(m, y <= WATER_Y ? Blocks.WATER.defaultBlockState()
                                : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        n++;
                    }
                }
            }
        }
        for (CharacterEntity koby : level.getEntitiesOfClass(CharacterEntity.class,
                new AABB(old).inflate(40), c -> c.character().equals(StoryCharacter.KOBY.id())
                        && c.owner() == null)) {
            koby.discard();
        }
        return n;
    }

    private static BlockPlan plan(DawnIsland dawn) {
        synchronized (PLANS) {
            // This takes the SPOTS lock while holding PLANS. origin never locks PLANS, so the
            // locks are always taken in the same order.
            return PLANS.computeIfAbsent(dawn, d -> build(origin(d)));
        }
    }

    // -- the ship in local coordinates (origin on the centreline at sea level) --

    /** 0..1: how wide the hull is along its length. */
    private static double lengthwise(int z) {
        if (z < -15) { // the bow tapers to a point
            // u runs from 0 at z = -15 to 1 at the bow, giving an elliptical taper. z = -28 gives
            // u = 0.5 and a width of sqrt(0.75) = 0.87; at BOW the width is 0.
            double u = (z + 15) / (double) (BOW + 15);
            return Math.sqrt(Math.max(0, 1 - u * u));
        }
        if (z > 31) { // the stern draws in to a narrow transom
            // At STERN, u = 8 / 8.5 = 0.94, so the width is 1 - 0.3 * 0.89 = 0.73 of full.
            double u = (z - 31) / 8.5;
            return 1 - 0.3 * u * u;
        }
        return 1.0;
    }

    /** 0..1: how wide the hull is at this depth below the waterline. */
    private static double depthwise(int dy) {
        double[] below = { 0.97, 0.94, 0.90, 0.85, 0.78, 0.70, 0.60, 0.47, 0.32, 0.15 };
        // Only cells above the waterline get the full width; dy = 0 already uses 0.97. Depth is
        // clamped to index 9, so dy = -9 and below all use 0.15.
        if (dy > 0) return 1.0;
        return below[Math.min(9, -dy)];
    }

    /**
     * Amidships above the waterline this is 11.45, which floors to BEAM = 11.
     */
    static double halfBeam(int z, int dy) { return 11.45 * lengthwise(z) * depthwise(dy); }

    /** Hull bottom: flat amidships, rising toward bow and stern. */
    static int bottom(int z) {
        int base = -9;
        // The bottom rises from z = -25 forward. z = -30 gives ceil(3.3) = 4 and a bottom of -5;
        // at BOW, ceil(9.35) = 10 lifts it to +1.
        int foreLift = z < FORE_B ? (int) Math.ceil((FORE_B - z) * 0.55) : 0;
        // The last six rows aft rise one block each, reaching -3 at STERN.
        int aftLift = z > STERN - 6 ? (z - (STERN - 6)) : 0;
        return base + foreLift + aftLift;
    }

    static boolean inHull(int x, int dy, int z) {
        // Nothing above DECK is hull.
        if (z < BOW || z > STERN || dy < bottom(z) || dy > DECK) return false;
        return Math.abs(x) <= halfBeam(z, dy);
    }

    /** Shell = hull cells with a neighbour outside the hull. */
    private static boolean shell(int x, int dy, int z) {
        if (!inHull(x, dy, z)) return false;
        // A cell at dy + 1 above DECK is outside the hull, so every deck cell counts as shell. The
        // lowest layer at each z counts as shell for the same reason.
        return !inHull(x + 1, dy, z) || !inHull(x - 1, dy, z) || !inHull(x, dy + 1, z)
                || !inHull(x, dy - 1, z) || !inHull(x, dy, z + 1) || !inHull(x, dy, z - 1);
    }

    /** Outermost hull column at this length and depth. */
    static int side(int z, int dy) {
        // Since inHull needs |x| <= halfBeam, x = ±side is the outermost column it accepts at this
        // z and dy.
        return (int) Math.floor(halfBeam(z, dy));
    }

    private static boolean edge(int x, int z) {
        // These are deck cells with a horizontal neighbour outside the hull: the outline where the
        // gunwale and bulwarks go.
        return inHull(x, DECK, z) && (!inHull(x + 1, DECK, z) || !inHull(x - 1, DECK, z)
                || !inHull(x, DECK, z + 1) || !inHull(x, DECK, z - 1));
    }

    /** Heart silhouette over a w*h grid (rows bottom-up, row 0 is the tip). */
    static boolean heart(int col, int row, int w, int h) {
        // This is the curve (x² + y² - 1)³ - x²y³ <= 0. Columns map onto -1.15..1.15, and rows
        // onto y = -1 at row 0 up to 1.2 at the top row. Both w and h must be at least 2, or the
        // scaling divides by zero.
        double x = (col - (w - 1) / 2.0) / ((w - 1) / 2.0) * 1.15;
        double y = -1.0 + (row / (double) (h - 1)) * 2.2;
        double a = x * x + y * y - 1.0;
        return a * a * a - x * x * y * y * y <= 0;
    }

    private static BlockState block(String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)).defaultBlockState();
    }

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState RED = Blocks.RED_CONCRETE.defaultBlockState();
    private static final BlockState WHITE = Blocks.WHITE_CONCRETE.defaultBlockState();

    private static BlockPlan build(BlockPos o) {
        BlockPlan p = new BlockPlan(o.getX(), o.getY(), o.getZ());
        // Order matters because later steps overwrite cells set by earlier ones: gun ports cut air
        // into the hull, and stairwells cut into the decks. joinPosts must see every sail post, so
        // it runs after masts.
        hull(p);
        forecastle(p);
        cabin(p);
        figurehead(p);
        masts(p);
        // The seed depends only on the origin, so the same anchor spot always yields the same
        // barrels and treasure layout.
        belowDecks(p, DawnIsland.mix(o.getX() * -7046029254386353131L
                ^ o.getZ() * -4417276706812531889L ^ 0xa1f1daL));
        joinPosts(p);
        p.connect();
        return p;
    }

    private static void hull(BlockPlan p) {
        BlockState planks = Blocks.CHERRY_PLANKS.defaultBlockState();
        BlockState under = Blocks.PINK_TERRACOTTA.defaultBlockState(); // below the waterline
        BlockState lavender = Blocks.PURPUR_BLOCK.defaultBlockState(); // the waterline stripe
        BlockState deck = Blocks.OAK_PLANKS.defaultBlockState();
        BlockState gunwale = Blocks.STRIPPED_CHERRY_WOOD.defaultBlockState();
        BlockState floor = Blocks.SPRUCE_PLANKS.defaultBlockState();

        // planked shell, hollow inside, with floors at the waterline and in the bilge
        for (int z = BOW; z <= STERN; z++) {
            for (int dy = bottom(z); dy <= DECK; dy++) {
                for (int x = -BEAM - 1; x <= BEAM + 1; x++) {
                    if (!inHull(x, dy, z)) continue;
                    if (shell(x, dy, z)) {
                        BlockState s;
                        if (dy == DECK) s = edge(x, z) ? gunwale : deck;
                        else if (dy < 0) s = under;
                        else if (dy == 0) s = lavender; // waterline stripe
                        else if (dy == 2 || dy == 3) s = WHITE;
                        else s = planks;
                        // wavy white sheer line just under the deck
                        if (dy >= 4 && dy <= DECK && (dy < DECK || edge(x, z))) {
                            // round(5 + 1.2 sin(2πz / 19)) gives dy 4, 5 or 6, a wave with a
                            // 19-block period. At DECK it shows only on the edge.
                            int band = (int) Math.round(5 + 1.2 * Math.sin(z * Math.PI * 2 / 19));
                            if (dy == band) s = WHITE;
                        }
                        p.set(x, dy, z, s);
                    } else if (dy <= -6 || dy == 0) {
                        p.set(x, dy, z, floor);
                    } else {
                        p.set(x, dy, z, AIR);
                    }
                }
            }
        }

        // bulwarks along the deck edge, open where the boarding ladders come up
        for (int z = BOW; z <= STERN; z++) {
            for (int x = -BEAM - 1; x <= BEAM + 1; x++) {
                if (!edge(x, z)) continue;
                // The gaps on the outermost column at z = 4 and 5 match the boarding ladders
                // below.
                if ((z == 4 || z == 5) && Math.abs(x) == side(z, DECK)) continue;
                p.set(x, DECK + 1, z, Blocks.CHERRY_PLANKS.defaultBlockState());
                p.set(x, DECK + 2, z, Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState()); // rail cap
            }
        }

        // boarding ladders on both sides
        for (int s = -1; s <= 1; s += 2) {
            for (int z = 4; z <= 5; z++) {
                // Ladders sit one column outside the deck edge, from dy 1 up to the deck. A
                // ladder's FACING points away from its support, so those on the +X side face east.
                int x = s * (side(z, DECK) + 1);
                for (int dy = 1; dy <= DECK; dy++) {
                    p.set(x, dy, z, net.minecraft.world.level.block.Blocks.LADDER.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.LadderBlock.FACING,
                                    s > 0 ? Direction.EAST : Direction.WEST));
                }
            }
        }

        // red hearts on both sides, fore and aft
        for (int s = -1; s <= 1; s += 2) {
            for (int hz : new int[]{ -12, 12 }) {
                for (int col = 0; col < 9; col++) {
                    for (int row = 0; row < 7; row++) {
                        if (!heart(col, row, 9, 7)) continue;
                        int z = hz + (col - 4);
                        int dy = 1 + row;
                        // Hearts span z = hz - 4..hz + 4. For the row above the deck, the deck's
                        // width is used, which puts it in the bulwark column.
                        if (dy <= DECK + 1) p.set(s * side(z, Math.min(dy, DECK)), dy, z, RED);
                    }
                }
            }
        }
        for (int col = 0; col < 5; col++) { // heart on the bow
            for (int row = 0; row < 4; row++) {
                if (!heart(col, row, 5, 4)) continue;
                int x = col - 2;
                int dy = 2 + row;
                // first hull cell from the tip of the bow
                int z = BOW;
                while (z < FORE_A + 1 && !inHull(x, dy, z)) z++;
                if (inHull(x, dy, z)) p.set(x, dy, z, RED);
            }
        }
        for (int col = 0; col < 7; col++) { // transom emblem
            for (int row = 0; row < 6; row++) {
                // The emblem is set on the transom without a hull check, covering x -3..3 and dy
                // 0..5.
                if (heart(col, row, 7, 6)) p.set(col - 3, row, STERN, RED);
            }
        }

        // piano-key pattern on the stern quarters
        for (int s = -1; s <= 1; s += 2) {
            for (int z = STERN - 7; z <= STERN; z++) {
                for (int dy = DECK - 5; dy <= DECK - 1; dy++) {
                    int x = s * side(z, dy);
                    if (inHull(x, dy, z)) p.set(x, dy, z, pianoKey(z - (STERN - 7), dy));
                }
            }
        }
        // and across the transom, around the emblem
        for (int x = -side(STERN, DECK - 3); x <= side(STERN, DECK - 3); x++) {
            for (int dy = DECK - 5; dy <= DECK - 1; dy++) {
                // Columns |x| <= 3 are left to the heart emblem.
                if (inHull(x, dy, STERN) && (Math.abs(x) > 3 || dy > DECK - 1)) {
                    // Columns are offset by 20 so they stay positive across the transom, where x
                    // is never below -11. pianoKey tests column % 2 == 1, which is false for
                    // negative odd values, so negative columns would get no black keys.
                    p.set(x, dy, STERN, pianoKey(x + 20, dy));
                }
            }
        }

        // gun ports with cannons
        for (int s = -1; s <= 1; s += 2) {
            for (int z : GUNPORTS) {
                int sx = side(z, 1);
                for (int dz = -1; dz <= 1; dz++) { // a 3-wide port cut through the side
                    for (int dy = 1; dy <= 2; dy++) p.set(s * sx, dy, z + dz, AIR);
                }
                // The cannon sits one column inboard at the port's centre. The crate sits two
                // inboard and one aft, facing inboard.
                p.set(s * (sx - 1), 1, z,
                        BlockPlan.facing(Cannons.CANNON.get(), s > 0 ? Direction.EAST : Direction.WEST));
                p.set(s * (sx - 2), 1, z + 1, BlockPlan.facing(Cannons.CANNONBALL_CRATE.get(),
                        s > 0 ? Direction.WEST : Direction.EAST), cannonballs());
            }
        }

        // anchor chain hanging off the bow
        for (int dy = -8; dy <= DECK - 2; dy++) {
            // The chain hangs just outside the +X side at z = -32, from dy -8 up to DECK - 2.
            p.set(side(-32, DECK - 2) + 1, dy, -32, Blocks.CHAIN.defaultBlockState());
        }
    }

    /** Piano-key pattern: black bands top and bottom, black keys in between. */
    private static BlockState pianoKey(int column, int dy) {
        int k = Math.floorMod(column, 7);
        // k == 3 leaves one odd column in every seven white. Black keys appear only in the two
        // rows between the bands. Example: columns 1, 5, 7 and 9 are black there, while 3 and 17
        // are white.
        boolean blackKey = dy >= DECK - 3 && column % 2 == 1 && k != 3;
        if (dy == DECK - 5 || dy == DECK - 1) return Blocks.BLACK_CONCRETE.defaultBlockState();
        return blackKey ? Blocks.BLACK_CONCRETE.defaultBlockState() : WHITE;
    }

    /** Block entity data for a cannonball crate holding three stacks of cannonballs. */
    private static CompoundTag cannonballs() {
        CompoundTag tag = new CompoundTag();
        // The crate holds slots 0–2, with 16 cannonballs each.
        tag.putString("id", "onepiece:cannonball_crate");
        ListTag items = new ListTag();
        for (int i = 0; i < 3; i++) {
            CompoundTag item = new CompoundTag();
            item.putByte("Slot", (byte) i);
            item.putString("id", "onepiece:cannonball");
            item.putInt("count", 16);
            items.add(item);
        }
        tag.put("Items", items);
        return tag;
    }

    // -- deck houses --

    private static BlockState furniture(String id, Direction facing) {
        BlockState st = block(id);
        // Blocks without a horizontal FACING are returned unchanged.
        return st.hasProperty(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)
                ? st.setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING, facing) : st;
    }

    /** A w*l table with chairs all round; (x0, dy, z0) is its corner. */
    private static void diningTable(BlockPlan p, int dy, int x0, int z0, int w, int l, String wood) {
        // Chairs face the table: south at z0 - 1, north at z0 + l, east at x0 - 1 and west at x0 +
        // w. The four corners stay empty.
        for (int x = x0; x < x0 + w; x++) {
            for (int z = z0; z < z0 + l; z++) p.set(x, dy, z, block("onepiece:" + wood + "_table"));
            p.set(x, dy, z0 - 1, furniture("onepiece:" + wood + "_chair", Direction.SOUTH));
            p.set(x, dy, z0 + l, furniture("onepiece:" + wood + "_chair", Direction.NORTH));
        }
        for (int z = z0; z < z0 + l; z++) {
            p.set(x0 - 1, dy, z, furniture("onepiece:" + wood + "_chair", Direction.EAST));
            p.set(x0 + w, dy, z, furniture("onepiece:" + wood + "_chair", Direction.WEST));
        }
    }

    private static void forecastle(BlockPlan p) {
        BlockState wall = Blocks.CHERRY_PLANKS.defaultBlockState();
        BlockState roof = Blocks.OAK_PLANKS.defaultBlockState();
        BlockState rail = Blocks.DIORITE_WALL.defaultBlockState();
        for (int z = FORE_A; z <= FORE_B; z++) {
            int w = side(z, DECK);
            for (int x = -w; x <= w; x++) {
                boolean outer = Math.abs(x) == w || z == FORE_A || z == FORE_B;
                // The outer ring is walled up to DECK + 4 with its top row white, and the inside
                // is cleared.
                for (int dy = DECK + 1; dy <= DECK + 4; dy++) p.set(x, dy, z, outer ? (dy == DECK + 4 ? WHITE : wall) : AIR);
                p.set(x, DECK + 5, z, roof);
                p.set(x, DECK + 6, z, outer ? rail : AIR);
            }
        }
        tallDoors(p, 0, 1, DECK + 1, FORE_B, Direction.NORTH, ModBlocks.TALL_DOORS.get(ShipWood.CHERRY).get());
        // crates and barrels along the walls
        for (int z = -32; z <= -26; z++) {
            int w = side(z, DECK) - 1;
            p.set(-w, DECK + 1, z, net.cynelix.block.ModBlocks.CRATE.get().defaultBlockState());
            p.set(-w, DECK + 2, z, z % 2 == 0 ? net.cynelix.block.ModBlocks.CRATE.get().defaultBlockState()
                    : Blocks.BARREL.defaultBlockState());
            p.set(w, DECK + 1, z, Blocks.BARREL.defaultBlockState());
            if (z % 2 != 0) p.set(w, DECK + 2, z, Blocks.BARREL.defaultBlockState());
        }
        // cannonball crates and rope coils against the front wall
        for (int x : new int[] { -3, -2, 3, 4 }) {
            p.set(x, DECK + 1, -33, BlockPlan.facing(Cannons.CANNONBALL_CRATE.get(), Direction.SOUTH),
                    cannonballs());
        }
        p.set(-5, DECK + 1, -33, net.cynelix.block.ModBlocks.ROPE_COIL.get().defaultBlockState());
        p.set(6, DECK + 1, -33, net.cynelix.block.ModBlocks.ROPE_COIL.get().defaultBlockState());
        // hanging lanterns
        p.set(0, DECK + 4, FORE_A + 3,
                Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        p.set(1, DECK + 4, FORE_B - 3,
                Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // two-wide stairs up to the forecastle roof on both sides
        for (int s = -1; s <= 1; s += 2) {
            for (int i = 0; i < 5; i++) {
                // Steps go from z = -19 at DECK + 1 to z = -23 at DECK + 5, level with the roof at
                // FORE_B = -24. Each step sits on a column of planks.
                int z = FORE_B + 5 - i;      // rising toward the forecastle
                int dy = DECK + 1 + i;
                for (int x : new int[] { s * 7, s * 8 }) {
                    for (int y = DECK + 1; y < dy; y++) {
                        p.set(x, y, z, Blocks.CHERRY_PLANKS.defaultBlockState());
                    }
                    p.set(x, dy, z, BlockPlan.stairs(Blocks.CHERRY_STAIRS, Direction.NORTH));
                }
            }
            // The rail gaps line up with the stair columns x = ±7 and ±8.
            p.set(s * 7, DECK + 6, FORE_B, AIR);      // gaps in the rail at the top of the stairs
            p.set(s * 8, DECK + 6, FORE_B, AIR);
        }
        // a deck gun on the roof facing over the bow
        p.set(0, DECK + 6, FORE_A + 1, BlockPlan.facing(Cannons.CANNON.get(), Direction.NORTH));
        p.set(1, DECK + 6, FORE_A + 2, BlockPlan.facing(Cannons.CANNONBALL_CRATE.get(),
                Direction.WEST), cannonballs());
        for (int x = -1; x <= 1; x++) p.set(x, DECK + 6, FORE_A, AIR); // gap in the rail in front of the gun
    }

    private static void cabin(BlockPlan p) {
        BlockState wall = Blocks.CHERRY_PLANKS.defaultBlockState();
        BlockState roof = Blocks.OAK_PLANKS.defaultBlockState();
        BlockState window = Blocks.GLASS_PANE.defaultBlockState();
        BlockState rail = Blocks.DIORITE_WALL.defaultBlockState();

        // one room with a flat railed roof; windows in the sides and front, striped stern windows
        for (int z = CABIN_Z; z <= STERN; z++) {
            int w = side(z, DECK);
            for (int x = -w; x <= w; x++) {
                boolean outer = Math.abs(x) == w || z == CABIN_Z || z == STERN;
                boolean corner = Math.abs(x) == w && (z == CABIN_Z || z == STERN);
                for (int dy = DECK + 1; dy <= DECK + 4; dy++) {
                    BlockState s = !outer ? AIR : corner ? WHITE : wall;
                    // Side windows fall at z = 28, 32 and 36. At the stern, |x| <= 4 alternates
                    // white and black glass, and the front gets four fixed windows. Corners are
                    // never glazed.
                    if (outer && !corner && (dy == DECK + 2 || dy == DECK + 3)) {
                        if (Math.abs(x) == w && (z - CABIN_Z) % 4 == 2) s = window;
                        if (z == STERN && Math.abs(x) <= 4) {
                            s = Math.abs(x) % 2 == 0 ? WHITE : Blocks.BLACK_STAINED_GLASS.defaultBlockState();
                        }
                        if (z == CABIN_Z && (x == -3 || x == 4 || x == -6 || x == 7)) s = window;
                    }
                    p.set(x, dy, z, s);
                }
                p.set(x, DECK + 5, z, roof);
                p.set(x, DECK + 6, z, outer ? rail : AIR);
                // The carpet covers the whole floor first; the furniture below overwrites it.
                if (!outer) p.set(x, DECK + 1, z, Blocks.RED_CARPET.defaultBlockState());
            }
        }
        tallDoors(p, 0, 1, DECK + 1, CABIN_Z, Direction.SOUTH, ModBlocks.TALL_DOORS.get(ShipWood.CHERRY).get());

        // double bed against the stern wall, with side tables and lanterns
        int bedZ = STERN - 1;
        var bed = Blocks.RED_BED.defaultBlockState().setValue(
                net.minecraft.world.level.block.BedBlock.FACING, Direction.SOUTH);
        // Both beds face south, with heads at bedZ against the stern wall and feet one block
        // forward. Two beds stand side by side.
        for (int x = 0; x <= 1; x++) {
            p.set(x, DECK + 1, bedZ, bed.setValue(net.minecraft.world.level.block.BedBlock.PART,
                    net.minecraft.world.level.block.state.properties.BedPart.HEAD));
            p.set(x, DECK + 1, bedZ - 1, bed.setValue(net.minecraft.world.level.block.BedBlock.PART,
                    net.minecraft.world.level.block.state.properties.BedPart.FOOT));
        }
        for (int x : new int[] { -1, 2 }) {
            p.set(x, DECK + 1, bedZ, block("onepiece:cherry_table"));
            p.set(x, DECK + 2, bedZ, Blocks.LANTERN.defaultBlockState());
        }
        for (int x = -8; x <= -3; x++) { // pink rug under the table
            for (int z = CABIN_Z + 1; z <= CABIN_Z + 6; z++) p.set(x, DECK + 1, z, Blocks.PINK_CARPET.defaultBlockState());
        }

        // table with drinks, a vanity and a chart desk
        diningTable(p, DECK + 1, -6, CABIN_Z + 3, 2, 2, "cherry");
        p.set(-6, DECK + 2, CABIN_Z + 3, ModBlocks.LIQUOR_BOTTLES.get().defaultBlockState());
        p.set(-5, DECK + 2, CABIN_Z + 4, ModBlocks.BEER_MUGS.get().defaultBlockState());
        int vx = side(CABIN_Z + 5, DECK) - 1; // vanity against the +X wall
        p.set(vx, DECK + 1, CABIN_Z + 5, BlockPlan.facing(net.cynelix.block.ModBlocks.VANITY.get(), Direction.WEST));
        p.set(vx - 1, DECK + 1, CABIN_Z + 5, furniture("onepiece:cherry_chair", Direction.EAST));
        for (int fz : new int[] { CABIN_Z + 4, CABIN_Z + 6 }) {
            p.set(vx, DECK + 1, fz, Blocks.POTTED_PINK_TULIP.defaultBlockState());
        }
        int dx = side(CABIN_Z + 10, DECK) - 1; // a desk on the same side
        p.set(dx, DECK + 1, CABIN_Z + 10, Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        p.set(dx - 1, DECK + 1, CABIN_Z + 10, furniture("onepiece:cherry_chair", Direction.EAST));
        // gold blocks and a money pouch in the far corner
        int gx = -(side(CABIN_Z + 11, DECK) - 1);
        p.set(gx, DECK + 1, CABIN_Z + 11, Blocks.GOLD_BLOCK.defaultBlockState());
        p.set(gx, DECK + 1, CABIN_Z + 10, Blocks.GOLD_BLOCK.defaultBlockState());
        p.set(gx + 1, DECK + 1, CABIN_Z + 11, Blocks.GOLD_BLOCK.defaultBlockState());
        p.set(gx, DECK + 2, CABIN_Z + 11, BlockPlan.facing(ModBlocks.MONEY_POUCH.get(), Direction.EAST));
        for (int[] l : new int[][] {{ 0, CABIN_Z + 2 }, { -5, CABIN_Z + 4 }, { vx - 1, CABIN_Z + 5 }, { 0, CABIN_Z + 9 }}) {
            p.set(l[0], DECK + 4, l[1], Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }

        // two-wide stairs up to the cabin roof on both sides
        for (int s = -1; s <= 1; s += 2) {
            for (int i = 0; i < 5; i++) {
                // Steps run from z = 21 to z = 25, reaching DECK + 5 beside the cabin's front wall
                // at z = 26.
                int z = CABIN_Z - 5 + i;       // rising toward the cabin
                int dy = DECK + 1 + i;
                for (int x : new int[] { s * 7, s * 8 }) {
                    for (int y = DECK + 1; y < dy; y++) {
                        p.set(x, y, z, Blocks.CHERRY_PLANKS.defaultBlockState());
                    }
                    p.set(x, dy, z, BlockPlan.stairs(Blocks.CHERRY_STAIRS, Direction.SOUTH));
                }
            }
            p.set(s * 7, DECK + 6, CABIN_Z, AIR);     // gaps in the roof rail at the top of the stairs
            p.set(s * 8, DECK + 6, CABIN_Z, AIR);
        }

        // round orange emblem with a pink centre standing on the roof at the stern
        int cy = DECK + 8, cz = CABIN_Z + 12;
        for (int x = -4; x <= 4; x++) {
            for (int dy = -4; dy <= 4; dy++) {
                double d = Math.hypot(x, dy);
                // The disc has radius 3.6, centred at DECK + 8 and z = 38. Rows below DECK + 6 are
                // skipped, and cells within 1.6 of the centre are pink.
                if (d > 3.6 || cy + dy < DECK + 6) continue;
                BlockState s = d < 1.6 ? Blocks.PINK_CONCRETE.defaultBlockState()
                        : Blocks.ORANGE_CONCRETE.defaultBlockState();
                p.set(x, cy + dy, cz, s);
            }
        }
    }

    // -- fittings --

    /** Two-wide stairs going down toward +Z from floorDy, with railings along the sides and end. */
    private static void stairwell(BlockPlan p, int a, int b, int z0, int floorDy, int railDy,
            int steps, BlockState rail) {
        // Each step is one block lower and one further aft, and the cells above it up to floorDy
        // are cleared, so the first step replaces the floor. Example: the hold stairs run from dy
        // 0 at z = 2 to dy -5 at z = 7. Rails line both sides at railDy and close the far end one
        // past the last step.
        for (int i = 0; i < steps; i++) {
            for (int x : new int[] { a, b }) {
                p.set(x, floorDy - i, z0 + i, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, Direction.NORTH));
                for (int y = floorDy - i + 1; y <= floorDy; y++) p.set(x, y, z0 + i, AIR);
            }
            p.set(Math.min(a, b) - 1, railDy, z0 + i, rail);
            p.set(Math.max(a, b) + 1, railDy, z0 + i, rail);
        }
        for (int x : new int[] { a, b }) p.set(x, railDy, z0 + steps, rail);
    }

    private static void tallDoors(BlockPlan p, int a, int b, int dy, int z, Direction facing, Block door) {
        int ccwX = facing.getCounterClockWise().getStepX(); // -1/0/+1 along the wall
        for (int x : new int[] { a, b }) {
            int other = x == a ? b : a;
            // Each leaf is hinged on its outer edge. Example: facing NORTH the counter-clockwise
            // step is -1, so the leaf at x = 0 gets LEFT and the one at 1 gets RIGHT.
            boolean leftHinge = Integer.signum(x - other) == ccwX;
            BlockState d = door.defaultBlockState()
                    .setValue(TallDoorBlock.FACING, facing)
                    .setValue(TallDoorBlock.HINGE, leftHinge ? net.minecraft.world.level.block
                            .state.properties.DoorHingeSide.LEFT : net.minecraft.world.level.block
                            .state.properties.DoorHingeSide.RIGHT);
            // PART 0 is the bottom of the four stacked parts.
            for (int part = 0; part < 4; part++) {
                p.set(x, dy + part, z, d.setValue(TallDoorBlock.PART, part));
            }
        }
    }

    // -- figurehead: a white duck with a yellow beak --

    private static void figurehead(BlockPlan p) {
        // neck: a tube from the bow up to the head
        double z0 = BOW + 1, y0 = DECK + 1;
        double z1 = BOW - 14, y1 = DECK + 13.5;
        // The neck is a capsule of radius 1.55 around the segment from (z -40, dy 7) to (z -55, dy
        // 19.5), about 19.5 long. t is the projection onto it, clamped to the ends.
        double len = Math.hypot(z1 - z0, y1 - y0);
        double dz = (z1 - z0) / len, dyv = (y1 - y0) / len;
        for (int z = (int) z1 - 3; z <= (int) z0 + 1; z++) {
            for (int dy = (int) y0 - 3; dy <= (int) y1 + 3; dy++) {
                for (int x = -2; x <= 2; x++) {
                    double rz = z - z0, ry = dy - y0;
                    double t = Math.max(0, Math.min(len, rz * dz + ry * dyv));
                    double ez = rz - t * dz, ey = ry - t * dyv;
                    double d = Math.sqrt(ez * ez + ey * ey + x * x);
                    if (d > 1.55) continue;
                    double f = t / len;
                    // a checkered green bead band near the top of the neck
                    boolean bead = f > 0.80 && f < 0.86;
                    BlockState s = bead ? ((z + dy) % 2 == 0
                            ? Blocks.LIME_CONCRETE.defaultBlockState()
                            : Blocks.GREEN_CONCRETE.defaultBlockState()) : WHITE;
                    p.set(x, dy, z, s);
                }
            }
        }
        // head: an ellipsoid
        double hz = BOW - 16.5, hy = DECK + 15;
        for (int z = BOW - 20; z <= BOW - 13; z++) {
            for (int dy = DECK + 12; dy <= DECK + 18; dy++) {
                for (int x = -2; x <= 2; x++) {
                    // The head is an ellipsoid centred at z = -57.5 and dy = 21, with semi-axes of
                    // 3.2 along z, 2.4 up and 2 across.
                    double a = (z - hz) / 3.2, b = (dy - hy) / 2.4, c = x / 2.0;
                    if (a * a + b * b + c * c <= 1.0) p.set(x, dy, z, WHITE);
                }
            }
        }
        for (int s = -1; s <= 1; s += 2) { // eyes
            p.set(s, DECK + 16, BOW - 19, Blocks.BLACK_CONCRETE.defaultBlockState());
            // a heart on each cheek
            for (int col = 0; col < 5; col++) {
                for (int row = 0; row < 4; row++) {
                    if (heart(col, row, 5, 4)) p.set(s * 2, DECK + 13 + row, BOW - 18 + col, RED);
                }
            }
        }
        // beak
        for (int z = BEAK; z <= BEAK + 6; z++) {
            // The first two blocks from the tip are one wide, then three. The lower terracotta row
            // starts two blocks back.
            int w = z <= BEAK + 1 ? 0 : 1;
            for (int x = -w; x <= w; x++) {
                p.set(x, DECK + 15, z, Blocks.YELLOW_CONCRETE.defaultBlockState());
                if (z >= BEAK + 2) p.set(x, DECK + 14, z, Blocks.YELLOW_TERRACOTTA.defaultBlockState());
            }
        }
    }

    // -- sails & rigging --

    private static void masts(BlockPlan p) {
        // foremast: two courses
        mast(p, FORE_Z, TOP - 14, new int[][] { { 13, 22, 9 }, { 25, 33, 7 } }, new int[] { DECK + 18, DECK + 29 });
        // mainmast: the tallest, three courses
        mast(p, MAIN_Z, TOP - 4, new int[][] { { 13, 23, 10 }, { 26, 34, 8 }, { 37, 45, 6 } },
                new int[] { DECK + 19, DECK + 30, DECK + 41 });
        // mizzen: two courses
        mast(p, MIZZEN_Z, TOP - 16, new int[][] { { 13, 21, 8 }, { 24, 31, 6 } }, new int[] { DECK + 17, DECK + 27 });
    }

    private static void mast(BlockPlan p, int z, int top, int[][] sails, int[] crowns) {
        Block post = ModShips.SAIL_POSTS.get(ShipWood.BIRCH).get();
        BlockState yard = post.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        BlockState strut = post.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
        // The mast starts at dy -5, inside the hull, and runs up to top.
        for (int dy = -5; dy <= top; dy++) p.set(0, dy, z, WHITE);
        // purple collar around the mast foot above the deck
        for (int x = -1; x <= 1; x++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = DECK + 1; dy <= DECK + 3; dy++) {
                    // This skips the mast itself and the four top corners.
                    if ((x == 0 && dz == 0) || (dy == DECK + 3 && x != 0 && dz != 0)) continue;
                    p.set(x, dy, z + dz, Blocks.PURPLE_CONCRETE.defaultBlockState());
                }
            }
        }
        for (int c : crowns) p.set(0, c, z, BlockPlan.facing(ModBlocks.MAST_CROWN.get(), Direction.NORTH));

        // yards and sails, each sail with a red heart in the middle
        int sz = z - 2;
        BlockState white = ModShips.SAILS.get(DyeColor.WHITE).get()
                .defaultBlockState().setValue(net.cynelix.ship.SailBlock.FACING, Direction.NORTH)
                .setValue(net.cynelix.ship.SailBlock.FORMED, true);
        BlockState red = ModShips.SAILS.get(DyeColor.RED).get()
                .defaultBlockState().setValue(net.cynelix.ship.SailBlock.FACING, Direction.NORTH)
                .setValue(net.cynelix.ship.SailBlock.FORMED, true);
        for (int s = 0; s < sails.length; s++) {
            int lo = sails[s][0], hi = sails[s][1], w = sails[s][2];
            for (int x = -w - 1; x <= w + 1; x++) {
                p.set(x, lo, sz, yard);
                p.set(x, hi, sz, yard);
            }
            p.set(0, lo, z - 1, strut);  // struts from the mast to the yards
            p.set(0, hi, z - 1, strut);
            int rows = hi - lo - 1;
            // The width is forced odd with | 1, and is at least 5. Example: the main course with w
            // = 10 gets 11, the next with w = 8 gets 7, and the top with w = 6 gets 5.
            int hWidth = Math.max(5, (s == 0 ? w + 1 : w - 1) | 1); // odd, so the heart is centred
            // The height is at least 4 and otherwise at most rows - 2 and width - 2. Example: the
            // main course has 9 rows, so it gets 7, starting one row above lo.
            int hHeight = Math.max(4, Math.min(rows - 2, hWidth - 2));
            int hx0 = -(hWidth - 1) / 2, hy0 = lo + 1 + (rows - hHeight) / 2;
            for (int dy = lo + 1; dy < hi; dy++) {
                for (int x = -w; x <= w; x++) {
                    int col = x - hx0, row = dy - hy0;
                    boolean isRed = col >= 0 && col < hWidth && row >= 0 && row < hHeight
                            && heart(col, row, hWidth, hHeight);
                    p.set(x, dy, sz, isRed ? red : white);
                }
            }
        }
        // flag pole on the masthead with Alvida's flag
        p.set(0, top + 1, z, net.cynelix.block.ModBlocks.FLAG_POLE.get()
                .defaultBlockState().setValue(net.cynelix.block.FlagPoleBlock.TOP, false));
        p.set(0, top + 2, z, net.cynelix.block.ModBlocks.FLAG_POLE.get()
                .defaultBlockState().setValue(net.cynelix.block.FlagPoleBlock.TOP, false));
        // Only this highest piece keeps TOP at its default.
        p.set(0, top + 3, z, net.cynelix.block.ModBlocks.FLAG_POLE.get().defaultBlockState());
        p.set(0, top + 2, z + 1, BlockPlan.facing(net.cynelix.block.ModBlocks.ALVIDA_FLAG.get(),
                Direction.EAST).setValue(net.cynelix.block.FlagBlock.WAVING, true));
    }

    /** Sets each sail post's connections to the neighbouring sail posts in the plan. */
    private static void joinPosts(BlockPlan p) {
        // Neighbours are read from a snapshot, so setting posts back into the plan doesn't change
        // what the lookups see.
        Map<BlockPos, BlockState> world = new HashMap<>();
        p.forEach(world::put);
        for (var e : world.entrySet()) {
            BlockState state = e.getValue();
            if (!(state.getBlock() instanceof SailPostBlock)) continue;
            Direction.Axis mine = state.getValue(RotatedPillarBlock.AXIS);
            for (Direction d : Direction.values()) {
                BlockState other = world.get(e.getKey().relative(d));
                // A post never joins along its own axis. It joins a neighbouring post whose axis
                // points along d or differs from its own, so two parallel posts side by side stay
                // unjoined.
                boolean join = mine != d.getAxis() && other != null
                        && other.getBlock() instanceof SailPostBlock
                        && (other.getValue(RotatedPillarBlock.AXIS) == d.getAxis()
                        || other.getValue(RotatedPillarBlock.AXIS) != mine);
                state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d), join);
            }
            p.setWorld(e.getKey(), state);
        }
    }

    // -- below decks --

    private static void belowDecks(BlockPlan p, long seed) {
        BlockState spruceFence = net.minecraft.world.level.block.Blocks.SPRUCE_FENCE.defaultBlockState();
        // stairs from the top deck to the gun deck, and from the gun deck to the hold
        stairwell(p, -8, -7, -11, DECK, DECK + 1, 6, spruceFence);
        stairwell(p, 7, 8, 7, DECK, DECK + 1, 6, spruceFence);
        // This stairwell goes from dy 0 down to -5, onto the hold floor.
        stairwell(p, 0, 1, MAIN_Z + 2, 0, 1, 6, spruceFence);

        // hammock bays fore and aft on the gun deck
        BlockState post = net.minecraft.world.level.block.Blocks.CHERRY_FENCE.defaultBlockState();
        for (int[] bay : new int[][] { { -30, -28, -26 }, { 21, 23, 25 } }) {
            for (int x : new int[] { -6, -3, 3, 6 }) {
                for (int hz : bay) {
                    // Hammocks share the fence posts between neighbours one block apart, and the
                    // posts span the full gun-deck height.
                    p.set(x, DECK - 5, hz, BlockPlan.facing(ModBlocks.HAMMOCK.get(), Direction.EAST));
                    for (int dy = DECK - 5; dy <= DECK - 1; dy++) {
                        p.set(x, dy, hz - 1, post);
                        p.set(x, dy, hz + 1, post);
                    }
                }
            }
            for (int x : new int[] { -5, 5 }) {
                p.set(x, DECK - 1, bay[1],
                        net.minecraft.world.level.block.Blocks.LANTERN.defaultBlockState()
                                .setValue(net.minecraft.world.level.block.LanternBlock.HANGING, true));
            }
        }

        // mess tables amidships with drinks and lanterns
        for (int x0 : new int[] { -5, 4 }) {
            diningTable(p, DECK - 5, x0, MAIN_Z - 3, 2, 5, "spruce");
            p.set(x0, DECK - 4, MAIN_Z - 2, ModBlocks.BEER_MUGS.get().defaultBlockState());
            p.set(x0 + 1, DECK - 4, MAIN_Z, ModBlocks.LIQUOR_BOTTLES.get().defaultBlockState());
            p.set(x0 + 1, DECK - 4, MAIN_Z + 1, ModBlocks.BEER_MUGS.get().defaultBlockState());
            p.set(x0, DECK - 1, MAIN_Z - 1,
                    net.minecraft.world.level.block.Blocks.LANTERN.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.LanternBlock.HANGING, true));
            p.set(x0 + 1, DECK - 1, MAIN_Z + 1,
                    net.minecraft.world.level.block.Blocks.LANTERN.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.LanternBlock.HANGING, true));
        }
        // rows of crates and food barrels fore and aft on the gun deck
        for (int[] row : new int[][] { { BOW + 8, 1 }, { STERN - 10, -1 } }) {
            int z = row[0];
            int w = side(z, DECK - 5) - 1;
            for (int x = -w; x <= w; x++) {
                if (x == 0 || x == 1) continue; // keep the centreline gangway walkable
                // Crates go at multiples of 3 and barrels elsewhere, with the top tier swapped.
                // Only barrels get provisions, so crates pass null data. Each seed mixes in z and
                // x.
                boolean crate = Math.floorMod(x, 3) == 0;
                p.set(x, DECK - 5, z, crate ? ModBlocks.CRATE.get().defaultBlockState()
                        : Blocks.BARREL.defaultBlockState(), crate ? null : provisions(seed ^ (z * 977L + x)));
                p.set(x, DECK - 4, z, crate ? Blocks.BARREL.defaultBlockState()
                        : ModBlocks.CRATE.get().defaultBlockState(),
                        crate ? provisions(seed ^ (z * 613L - x)) : null);
            }
        }

        // cargo hold: barrels and crates along the walls, leaving room around Koby's spot
        for (int z = BOW + 19; z <= STERN - 18; z++) {
            // The rows at KOBY_Z - 1 through KOBY_Z + 1 stay empty. Cells where the hold is under
            // 3 blocks wide each side are skipped.
            if (Math.abs(z - KOBY_Z) <= 1) continue;
            for (int s = -1; s <= 1; s += 2) {
                int w = side(z, DECK - 11) - 1;
                if (w < 3) continue;
                boolean barrel = z % 2 == 0;
                p.set(s * w, DECK - 11, z, barrel ? Blocks.BARREL.defaultBlockState()
                        : ModBlocks.CRATE.get().defaultBlockState(), barrel ? provisions(seed ^ (z * 31L + s)) : null);
                p.set(s * w, DECK - 10, z, barrel ? ModBlocks.CRATE.get().defaultBlockState()
                        : Blocks.BARREL.defaultBlockState(), barrel ? null : provisions(seed ^ (z * 131L - s)));
            }
        }
        // water cauldron and rope coil beside Koby's spot
        p.set(-4, DECK - 11, KOBY_Z + 1,
                net.minecraft.world.level.block.Blocks.WATER_CAULDRON.defaultBlockState()
                        .setValue(net.minecraft.world.level.block.LayeredCauldronBlock.LEVEL, 3));
        p.set(-4, DECK - 11, KOBY_Z - 1, net.cynelix.block.ModBlocks.ROPE_COIL.get().defaultBlockState());

        treasureRoom(p, seed);

        // hanging lanterns in the hold
        for (int lz = -18; lz <= 18; lz += 6) {
            for (int lx : new int[] { -4, 4 }) {
                // Only lz = 6 falls in 1..8, so just the +X lantern at z = 6 is left out.
                if (lz >= 1 && lz <= 8 && lx > 0) continue;
                p.set(lx, -1, lz,
                        Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            }
        }
    }

    /** Block entity data for a barrel with a few random stacks of food. */
    private static CompoundTag provisions(long seed) {
        java.util.Random r = new java.util.Random(seed);
        String[] food = { "minecraft:potato", "minecraft:carrot", "minecraft:wheat_seeds",
                "minecraft:wheat", "minecraft:bread", "minecraft:cod", "minecraft:salmon" };
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "minecraft:barrel");
        ListTag items = new ListTag();
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < 27; i++) slots.add(i);
        Collections.shuffle(slots, r);
        // Each barrel gets 2–4 stacks of 3–16 items. The shuffled list gives each stack its own
        // slot out of 27.
        for (int i = 0, stacks = 2 + r.nextInt(3); i < stacks; i++) {
            CompoundTag item = new CompoundTag();
            item.putByte("Slot", (byte) (int) slots.get(i));
            item.putString("id", food[r.nextInt(food.length)]);
            item.putInt("count", 3 + r.nextInt(14));
            items.add(item);
        }
        tag.put("Items", items);
        return tag;
    }

    private static void treasureRoom(BlockPlan p, long seed) {
        // This uses the same seed as the barrels with its own Random, so the room is fixed for the
        // anchor spot.
        java.util.Random r = new java.util.Random(seed);
        // bulkhead closing off the hold aft of TREASURE_Z, with Alvida's locked door
        for (int dy = DECK - 11; dy <= DECK - 7; dy++) {
            for (int x = -BEAM; x <= BEAM; x++) {
                // Only inside cells from the hold floor up to DECK - 7 are filled, and the hull
                // shell is left as it is.
                if (inHull(x, dy, TREASURE_Z) && !shell(x, dy, TREASURE_Z)) {
                    p.set(x, dy, TREASURE_Z, Blocks.CHERRY_PLANKS.defaultBlockState());
                }
            }
        }
        tallDoors(p, 0, 1, DECK - 11, TREASURE_Z, Direction.SOUTH, ModBlocks.ALVIDA_TREASURE_DOOR.get());
        net.minecraft.nbt.CompoundTag loot = net.cynelix.block.LootChests.tag("pirate");
        loot.putString("id", "onepiece:treasure_chest");
        p.set(0, DECK - 11, CHEST_Z, BlockPlan.facing(net.cynelix.block.ModBlocks.TREASURE_CHEST.get(), Direction.NORTH), loot);

        BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();
        BlockState iron = Blocks.IRON_BLOCK.defaultBlockState();
        // every free cell standing on a floor behind the bulkhead
        List<int[]> spots = new ArrayList<>();
        for (int z = TREASURE_Z + 1; z <= STERN; z++) {
            for (int x = -BEAM; x <= BEAM; x++) {
                for (int dy = DECK - 11; dy <= DECK - 9; dy++) {
                    if (!inHull(x, dy, z) || shell(x, dy, z)) continue;
                    // A cell counts as floored on the hold floor or where shell lies directly
                    // beneath it, as the bottom rises aft.
                    boolean floored = dy == DECK - 11 || shell(x, dy - 1, z);
                    // The chest at (0, CHEST_Z) lies inside the kept-clear area, so no loot ever
                    // overwrites it.
                    if (!floored
                            || (x == 0 || x == 1) && z <= TREASURE_Z + 2 // in front of the door
                            || x >= -1 && x <= 1 && z >= CHEST_Z - 1 && z <= CHEST_Z && dy == DECK - 11) {
                        continue; // keep the doorway and the space around the chest clear
                    }
                    spots.add(new int[] { x, dy, z });
                }
            }
        }
        Collections.shuffle(spots, r);
        // Counts are gold 4–12, iron 4–12, diamonds 1–5 and pouches 4–10. Each kind stops early if
        // the spots run out.
        int golds = 4 + r.nextInt(9), irons = 4 + r.nextInt(9),
                diamonds = 1 + r.nextInt(5), pouches = 4 + r.nextInt(7);
        // i is shared across kinds, so no spot is used twice.
        int i = 0;
        List<int[]> piles = new ArrayList<>();
        for (int n = 0; n < golds && i < spots.size(); n++, i++) {
            p.set(spots.get(i)[0], spots.get(i)[1], spots.get(i)[2], gold);
            piles.add(spots.get(i));
        }
        for (int n = 0; n < irons && i < spots.size(); n++, i++) {
            p.set(spots.get(i)[0], spots.get(i)[1], spots.get(i)[2], iron);
            piles.add(spots.get(i));
        }
        // Diamond ore is not added to piles, so nothing gets stacked on it.
        for (int n = 0; n < diamonds && i < spots.size(); n++, i++) {
            p.set(spots.get(i)[0], spots.get(i)[1], spots.get(i)[2],
                    net.minecraft.world.level.block.Blocks.DIAMOND_ORE.defaultBlockState());
        }
        // some gold and iron blocks get a second block stacked on top
        for (int[] s : piles) {
            // Stacks go no higher than DECK - 8, so piles on spots at that height or above get
            // none.
            if (r.nextInt(3) == 0 && s[1] + 1 <= DECK - 8) {
                p.set(s[0], s[1] + 1, s[2], r.nextBoolean() ? gold : iron);
            }
        }
        for (int n = 0; n < pouches; n++) {
            BlockState pouch = BlockPlan.facing(ModBlocks.MONEY_POUCH.get(),
                    Direction.from2DDataValue(r.nextInt(4)));
            // about a third of the pouches go on top of a pile, the rest on free floor
            if (!piles.isEmpty() && r.nextInt(3) == 0) {
                int[] s = piles.get(r.nextInt(piles.size()));
                // A pouch on a pile goes above any stacked block, capped at DECK - 7; if it can't
                // fit, it is dropped.
                int top = p.has(s[0], s[1] + 1, s[2]) && !p.get(s[0], s[1] + 1, s[2]).isAir()
                        ? s[1] + 2 : s[1] + 1;
                if (top <= DECK - 7) p.set(s[0], top, s[2], pouch);
            } else if (i < spots.size()) {
                int[] s = spots.get(i++);
                p.set(s[0], s[1], s[2], pouch);
            }
        }
    }
}
