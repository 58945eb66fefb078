package net.cynelix.worldgen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.cynelix.block.KingdomGateBlock;
import net.cynelix.block.ModBlocks;
import net.cynelix.entity.GoaFolk;
import net.cynelix.entity.ModEntities;
import net.cynelix.entity.TownsfolkEntity;
import net.cynelix.entity.TownsfolkLook;

/**
 * The Goa Kingdom inside GoaBuilds' wall: the lower town along the avenue from the gate, the Edge
 * of Town on the hill's side bump, High Town behind its own low wall, and the palace on its
 * terrace with the throne hall. Planned once per island into one {@link BlockPlan} in the same
 * frame as the town's plan; each chunk places only its share and spawns the people standing in it.
 */
public final class GoaCity {

    private GoaCity() {}

    /** Local z of the High Town wall; High Town lies north of it (lower z, higher up the hill). */
    static final int HIGH_Z = -80;
    /** Buildings keep this far inside the kingdom oval, clear of the wall and its towers. */
    private static final double INSIDE = -14;
    /** Local x of the avenue that climbs from the square to the palace stairs. */
    private static final int AVENUE_X = (int) DawnIsland.PALACE_X;

    /** Plans and spawns per island, read and written under the PLANS lock. */
    private static final Map<DawnIsland, BlockPlan> PLANS = new WeakHashMap<>();

    /** One Goa spawn: where, which look, role and zone, the box kept to (or null) and the home spot. */
    private record Spawn(BlockPos pos, TownsfolkLook look, int role, int zone, int[] bounds, BlockPos home) {}

    private static final Map<DawnIsland, List<Spawn>> SPAWNS = new WeakHashMap<>();

    /** Layout to plan coordinates, as for the town's plan. */
    private static int px(double lx) { return (int) Math.round(lx) + 205; }
    private static int pz(double lz) { return (int) Math.round(lz) - 40; }

    /** Places the city's share of this chunk and spawns the people who stand in it. */
    static boolean place(WorldGenLevel level, ChunkPos chunk, DawnIsland dawn) {
        BlockPlan plan = plan(dawn);
        boolean placed;
        synchronized (plan) { placed = plan.placeChunk(level, chunk); }
        List<Spawn> spawns;
        synchronized (PLANS) { spawns = SPAWNS.getOrDefault(dawn, List.of()); }
        for (Spawn s : spawns)
            if (s.pos.getX() >> 4 == chunk.x && s.pos.getZ() >> 4 == chunk.z)
                placed |= spawn(level, s);
        return placed;
    }

    /**
     * Whether a townsperson of the zone may stand at a world column: the lower town is the walled
     * kingdom south of the High Town wall, High Town north of it, and the palace its terrace. Other
     * zones go anywhere.
     */
    public static boolean allows(DawnIsland dawn, int zone, int x, int z) {
        double lx = dawn.localX(x), lz = dawn.localZ(z);
        boolean inside = DawnIsland.kingdomDist(lx, lz) < -1;
        boolean palace = Math.hypot(lx - DawnIsland.PALACE_X, lz - DawnIsland.PALACE_Z) <= DawnIsland.PALACE_R;
        return switch (zone) {
            case TownsfolkEntity.GOA_LOWER -> inside && lz >= HIGH_Z;
            case TownsfolkEntity.GOA_UPPER -> inside && lz < HIGH_Z && !palace;
            case TownsfolkEntity.GOA_PALACE -> palace;
            default -> true;
        };
    }

    private static BlockPlan plan(DawnIsland dawn) {
        synchronized (PLANS) { return PLANS.computeIfAbsent(dawn, GoaCity::build); }
    }

    // ---- The plan ----------------------------------------------------------------------

    /** The districts a street serves, for its houses and the folk along it. */
    private static final int EDGE = 0, TOWN = 1, HIGH = 2;

    private static BlockPlan build(DawnIsland dawn) {
        // The same frame as the town's plan, so plan x is layout x + 205 and the ground matches.
        BlockPos f = dawn.at(-205, 66, 40);
        BlockPlan p = new BlockPlan(f.getX(), f.getY(), f.getZ());
        p.mirror();
        WeakReference<DawnIsland> island = new WeakReference<>(dawn);
        p.setGround((dx, dz) -> island.get().groundY(-205 + dx, 40 + dz) - 66);
        // A fixed seed: every world plans the same city.
        Random r = new Random(662041L);
        List<int[]> taken = new ArrayList<>(), streets = new ArrayList<>();
        List<List<int[]>> spots = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        List<Spawn> folk = new ArrayList<>();

        // The palace first: its stairs decide where the avenue ends.
        int foot = palace(p, taken, folk);

        // The avenue from the gate to the square, and on up to the palace stairs.
        // The avenue starts just inside the gateway, which reaches THICK + 3 past GATE_X; no wall
        // tower stands near the gate, so it is paved right up to it.
        int gateX = DawnIsland.GATE_X + DawnIsland.WALL_THICK + 4, gateZ = DawnIsland.GATE_Z;
        street(p, streets, taken, spots.get(TOWN), gateX, gateZ, 700, gateZ, 2, -1);
        street(p, streets, taken, spots.get(TOWN), AVENUE_X, gateZ, AVENUE_X, HIGH_Z + 3, 2, INSIDE + 6);
        street(p, streets, taken, spots.get(HIGH), AVENUE_X, HIGH_Z - 3, AVENUE_X, foot, 2, INSIDE + 6);
        square(p, taken, AVENUE_X, gateZ);
        // Lanes off the avenue: south through the lower town, north to the Edge of Town.
        for (int x : new int[] {250, 390, 560, 650})
            street(p, streets, taken, spots.get(TOWN), x, gateZ + 3, x, 230, 1, INSIDE + 6);
        street(p, streets, taken, spots.get(EDGE), (int) DawnIsland.EDGE_X, gateZ - 3,
                (int) DawnIsland.EDGE_X, HIGH_Z + 6, 1, INSIDE + 6);
        street(p, streets, taken, spots.get(EDGE), (int) DawnIsland.EDGE_X - 50, (int) DawnIsland.EDGE_Z,
                (int) DawnIsland.EDGE_X + 50, (int) DawnIsland.EDGE_Z, 1, INSIDE + 6);
        // High Town: a street along its wall and two lanes up beside the palace.
        street(p, streets, taken, spots.get(HIGH), 300, HIGH_Z - 10, 640, HIGH_Z - 10, 2, INSIDE + 6);
        for (int x : new int[] {380, 560})
            street(p, streets, taken, spots.get(HIGH), x, HIGH_Z - 13, x, -250, 1, INSIDE + 6);
        highWall(p, taken);

        // Houses along every street, then the lamps, which keep out of the houses' way.
        for (int[] s : streets) lots(p, taken, r, s);
        for (int[] s : streets) lamps(p, s);

        // The people: each district's looks spread along its own streets.
        people(p, folk, spots.get(EDGE), GoaFolk.EDGE, TownsfolkEntity.GOA_LOWER,
                box(p, px(DawnIsland.EDGE_X - 70), pz(HIGH_Z), px(DawnIsland.EDGE_X + 70), pz(DawnIsland.GATE_Z + 10)));
        people(p, folk, spots.get(TOWN), GoaFolk.TOWN, TownsfolkEntity.GOA_LOWER, null);
        people(p, folk, spots.get(HIGH), GoaFolk.HIGH, TownsfolkEntity.GOA_UPPER, null);
        // Guards: four inside the city gate, two at the High Town gate.
        int[] gate = box(p, px(gateX) - 4, pz(gateZ) - 10, px(gateX) + 16, pz(gateZ) + 10);
        guard(p, folk, px(gateX) + 4, pz(gateZ) - 4, TownsfolkEntity.GOA_LOWER, gate);
        guard(p, folk, px(gateX) + 4, pz(gateZ) + 4, TownsfolkEntity.GOA_LOWER, gate);
        guard(p, folk, px(gateX) + 10, pz(gateZ) - 4, TownsfolkEntity.GOA_LOWER, gate);
        guard(p, folk, px(gateX) + 10, pz(gateZ) + 4, TownsfolkEntity.GOA_LOWER, gate);
        int[] inner = box(p, px(AVENUE_X) - 12, pz(HIGH_Z) - 12, px(AVENUE_X) + 12, pz(HIGH_Z) - 1);
        guard(p, folk, px(AVENUE_X) - 5, pz(HIGH_Z) - 3, TownsfolkEntity.GOA_UPPER, inner);
        guard(p, folk, px(AVENUE_X) + 5, pz(HIGH_Z) - 3, TownsfolkEntity.GOA_UPPER, inner);

        synchronized (PLANS) { SPAWNS.put(dawn, folk); }
        p.connect();
        return p;
    }

    /**
     * A straight street in layout coordinates, 2 * half + 1 wide, cobbled where it is wide and a
     * dirt lane where it is not, laid only where the kingdom distance is below {@code clip}. It is
     * listed in {@code streets} as {x0, z0, x1, z1, half}, and a spot for folk is kept every 9
     * blocks.
     */
    private static void street(BlockPlan p, List<int[]> streets, List<int[]> taken, List<int[]> spots,
                               int x0, int z0, int x1, int z1, int half, double clip) {
        streets.add(new int[] {x0, z0, x1, z1, half});
        int n = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        boolean alongX = Math.abs(x1 - x0) >= Math.abs(z1 - z0);
        for (int i = 0; i <= n; i++) {
            int x = x0 + Integer.signum(x1 - x0) * i, z = z0 + Integer.signum(z1 - z0) * i;
            if (DawnIsland.kingdomDist(x, z) > clip) continue;
            for (int o = -half; o <= half; o++) {
                int lx = alongX ? x : x + o, lz = alongX ? z + o : z;
                Block b = half >= 2 ? (Math.floorMod(lx * 3 + lz * 7, 5) == 0 ? Blocks.COBBLESTONE : Blocks.STONE_BRICKS)
                        : Math.floorMod(lx * 7 + lz * 3, 4) == 0 ? Blocks.COARSE_DIRT : Blocks.DIRT_PATH;
                DawnIslandFeature.ground(p, px(lx), pz(lz), b);
            }
            if (i % 9 == 4) spots.add(new int[] {px(x), pz(z)});
        }
        // The strip and a block either side stay free of houses.
        taken.add(new int[] {px(Math.min(x0, x1)) - half - 1, pz(Math.min(z0, z1)) - half - 1,
                px(Math.max(x0, x1)) + half + 1, pz(Math.max(z0, z1)) + half + 1});
    }

    /** Houses on both sides of a street, doors toward it, every 14 blocks where the lot is free. */
    private static void lots(BlockPlan p, List<int[]> taken, Random r, int[] s) {
        int x0 = s[0], z0 = s[1], x1 = s[2], z1 = s[3], half = s[4];
        boolean alongX = Math.abs(x1 - x0) >= Math.abs(z1 - z0);
        int n = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        for (int i = 7; i <= n - 7; i += 14)
            for (int side = -1; side <= 1; side += 2) {
                int x = x0 + Integer.signum(x1 - x0) * i, z = z0 + Integer.signum(z1 - z0) * i;
                // The house stands on this side and faces back across to the street.
                Direction facing = alongX ? (side < 0 ? Direction.SOUTH : Direction.NORTH)
                        : (side < 0 ? Direction.EAST : Direction.WEST);
                // One lot in six stays a garden.
                if (r.nextInt(6) == 0) { garden(p, taken, x, z, facing, half, r); continue; }
                int w = r.nextBoolean() ? 9 : 11, d = r.nextBoolean() ? 8 : 9;
                house(p, taken, r, x, z, facing, half, w, d);
            }
    }

    /** One house behind the street point (sx, sz), facing it; nothing where the lot is not free. */
    private static void house(BlockPlan p, List<int[]> taken, Random r, int sx, int sz, Direction facing, int half, int w, int d) {
        // z1 is the front row relative to the house's centre; the yard in front is four deep.
        int z1 = d - 1 - d / 2;
        int back = half + 5 + z1;
        int cx = px(sx - facing.getStepX() * back), cz = pz(sz - facing.getStepZ() * back);
        Rotation rot = switch (facing) {
            case SOUTH -> Rotation.NONE;
            case WEST -> Rotation.CLOCKWISE_90;
            case NORTH -> Rotation.CLOCKWISE_180;
            default -> Rotation.COUNTERCLOCKWISE_90;
        };
        int[] rect = rect(cx, cz, rot, -(w / 2) - 2, -(d / 2) - 2, w - 1 - w / 2 + 2, z1 + 2);
        int district = district(rect);
        if (district < 0 || !clear(taken, rect)) return;
        // Stand the floor on the highest ground under the house; skip lots on steep ground.
        p.turn(cx, cz, rot, 0);
        int top = Integer.MIN_VALUE, low = Integer.MAX_VALUE;
        for (int x = -(w / 2); x <= w - 1 - w / 2; x++)
            for (int z = -(d / 2); z <= z1; z++) {
                top = Math.max(top, p.ground(x, z));
                low = Math.min(low, p.ground(x, z));
            }
        if (top - low > 4 || low < -3) { p.straighten(); return; }
        p.turn(cx, cz, rot, top + 1);
        DawnIslandFeature.Style style = style(district, r);
        DawnIslandFeature.house(p, -(w / 2), -(d / 2), w, d, Direction.SOUTH, district != EDGE && r.nextInt(3) != 0,
                r.nextInt(5), r, back - half - 1, district == HIGH || r.nextInt(3) == 0, style);
        // Town houses fly a pennant on the side wall by the front corner, High Town ones on both.
        if (district != EDGE) {
            p.set(-(w / 2) - 1, 3, z1, BlockPlan.facing(ModBlocks.ROYAL_PENNANT.get(), Direction.WEST));
            if (district == HIGH) p.set(w - w / 2, 3, z1, BlockPlan.facing(ModBlocks.ROYAL_PENNANT.get(), Direction.EAST));
        }
        p.straighten();
        taken.add(rect);
    }

    /** A small garden plot: a tree, a bench and a flower bed, where the lot is free. */
    private static void garden(BlockPlan p, List<int[]> taken, int sx, int sz, Direction facing, int half, Random r) {
        int back = half + 6;
        int cx = px(sx - facing.getStepX() * back), cz = pz(sz - facing.getStepZ() * back);
        int[] rect = {cx - 5, cz - 5, cx + 5, cz + 5};
        if (district(rect) < 0 || !clear(taken, rect)) return;
        DawnIslandFeature.tree(p, cx, cz, 5 + r.nextInt(3));
        DawnIslandFeature.flowerBed(p, cx - 4, cz + 2, r);
        DawnIslandFeature.bench(p, cx + 3, cz, Direction.WEST);
        taken.add(rect);
    }

    /** Lamps along both edges of a street, every 16 blocks, reaching over it. */
    private static void lamps(BlockPlan p, int[] s) {
        int x0 = s[0], z0 = s[1], x1 = s[2], z1 = s[3], half = s[4];
        boolean alongX = Math.abs(x1 - x0) >= Math.abs(z1 - z0);
        int n = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        for (int i = 8; i <= n; i += 16) {
            int x = x0 + Integer.signum(x1 - x0) * i, z = z0 + Integer.signum(z1 - z0) * i;
            if (DawnIsland.kingdomDist(x, z) > INSIDE) continue;
            if (alongX) {
                DawnIslandFeature.lamp(p, px(x), pz(z - half - 1), Direction.SOUTH);
                DawnIslandFeature.lamp(p, px(x), pz(z + half + 1), Direction.NORTH);
            } else {
                // Plan x runs with layout x, so east in the plan is toward higher layout x.
                DawnIslandFeature.lamp(p, px(x - half - 1), pz(z), Direction.EAST);
                DawnIslandFeature.lamp(p, px(x + half + 1), pz(z), Direction.WEST);
            }
        }
    }

    /** The town square where the avenue turns toward the palace: paving, a basin and the royal standard. */
    private static void square(BlockPlan p, List<int[]> taken, int lx, int lz) {
        int cx = px(lx), cz = pz(lz);
        for (int x = -10; x <= 10; x++)
            for (int z = -10; z <= 10; z++) {
                if (x * x + z * z > 100) continue;
                DawnIslandFeature.ground(p, cx + x, cz + z, (x + z) % 2 == 0 ? Blocks.POLISHED_ANDESITE : Blocks.STONE_BRICKS);
            }
        int g = p.ground(cx, cz) + 1;
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++) {
                boolean rim = Math.abs(x) == 3 || Math.abs(z) == 3;
                p.footing(cx + x, g - 1, cz + z, Blocks.STONE_BRICKS.defaultBlockState());
                p.set(cx + x, g, cz + z, rim ? Blocks.STONE_BRICKS : Blocks.WATER);
            }
        p.fill(cx, g, cz, cx, g + 3, cz, Blocks.QUARTZ_PILLAR);
        p.set(cx, g + 4, cz, BlockPlan.facing(ModBlocks.ROYAL_STANDARD.get(), Direction.SOUTH));
        for (int[] c : new int[][] {{-6, -6}, {6, -6}, {-6, 6}, {6, 6}})
            DawnIslandFeature.bench(p, cx + c[0], cz + c[1], c[0] < 0 ? Direction.EAST : Direction.WEST);
        taken.add(new int[] {cx - 11, cz - 11, cx + 11, cz + 11});
    }

    /** The low wall between the lower town and High Town, open where the avenue passes, with gate posts. */
    private static void highWall(BlockPlan p, List<int[]> taken) {
        int z = pz(HIGH_Z);
        for (int lx = 150; lx <= 810; lx++) {
            if (DawnIsland.kingdomDist(lx, HIGH_Z) > -3) continue;
            int x = px(lx);
            if (Math.abs(lx - AVENUE_X) <= 3) continue;
            int g = p.ground(x, z) + 1;
            p.footing(x, g, z, Blocks.STONE_BRICKS.defaultBlockState());
            p.set(x, g + 1, z, Blocks.STONE_BRICK_WALL);
            p.air(x, g + 2, z, x, g + 3, z);
        }
        for (int side = -1; side <= 1; side += 2) {
            int x = px(AVENUE_X + side * 4), g = p.ground(x, z) + 1;
            p.footing(x, g - 1, z, Blocks.STONE_BRICKS.defaultBlockState());
            p.fill(x, g, z, x, g + 3, z, Blocks.QUARTZ_PILLAR);
            p.set(x, g + 4, z, BlockPlan.facing(ModBlocks.ROYAL_STANDARD.get(), Direction.SOUTH));
        }
        taken.add(new int[] {px(150), z - 2, px(810), z + 2});
    }

    // ---- The palace --------------------------------------------------------------------

    /**
     * The palace on its terrace: a keep with the throne hall behind the kingdom gate, a tower either
     * side of its front, a paved walk and a flight of stairs down to the avenue. Returns the layout
     * z where the stairs meet the ground.
     */
    private static int palace(BlockPlan p, List<int[]> taken, List<Spawn> folk) {
        int cx = px(DawnIsland.PALACE_X), cz = pz(DawnIsland.PALACE_Z);
        int floor = p.ground(cx, cz);
        // From here to straighten(), y 0 is the terrace surface and (0, 0) the terrace centre.
        p.turn(cx, cz, Rotation.NONE, floor);
        Block plaster = ModBlocks.plaster("cream");
        int x0 = -15, x1 = 15, z0 = -22, z1 = 2;
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                boolean post = (x == x0 || x == x1) && (z == z0 || z == z1) || edge && Math.floorMod(x + z, 6) == 0;
                p.footing(x, 0, z, Blocks.STONE_BRICKS.defaultBlockState());
                p.set(x, 0, z, edge ? Blocks.STONE_BRICKS : (x + z) % 2 == 0 ? Blocks.POLISHED_ANDESITE : Blocks.SMOOTH_STONE);
                for (int y = 1; y <= 14; y++) {
                    Block b = !edge ? (y == 14 ? Blocks.DARK_OAK_PLANKS : Blocks.AIR)
                            : y == 1 ? Blocks.POLISHED_ANDESITE
                            : y == 14 ? Blocks.QUARTZ_BRICKS
                            : post ? Blocks.QUARTZ_PILLAR
                            : y % 5 == 0 ? Blocks.QUARTZ_BRICKS : plaster;
                    p.set(x, y, z, b);
                }
            }
        DawnIslandFeature.Style roof = new DawnIslandFeature.Style(plaster, Blocks.QUARTZ_PILLAR, Blocks.STONE_BRICKS,
                Blocks.WAXED_OXIDIZED_CUT_COPPER_STAIRS, Blocks.WAXED_OXIDIZED_CUT_COPPER_SLAB, Blocks.QUARTZ_STAIRS,
                Blocks.DARK_OAK_DOOR, Blocks.RED_BED);
        DawnIslandFeature.roof(p, x0, z0, x1, z1, 15, roof, true);
        // Tall windows down both sides and along the back.
        for (int z = z0 + 3; z <= z1 - 3; z += 4) {
            p.fill(x0, 4, z, x0, 9, z, Blocks.GLASS_PANE);
            p.fill(x1, 4, z, x1, 9, z, Blocks.GLASS_PANE);
        }
        for (int x = x0 + 3; x <= x1 - 3; x += 4) if (Math.abs(x) > 2) p.fill(x, 4, z0, x, 9, z0, Blocks.GLASS_PANE);

        // The kingdom gate in the front wall: a seven-wide, eleven-high opening with a leaf either
        // side. The leaves face out and swing in; the west one hinges right and the east one left.
        p.air(-3, 1, z1, 3, 11, z1);
        for (int[] leaf : new int[][] {{-3, 1}, {3, 0}}) {
            BlockState full = ModBlocks.KINGDOM_GATE.get().defaultBlockState()
                    .setValue(KingdomGateBlock.FACING, Direction.SOUTH)
                    .setValue(KingdomGateBlock.HINGE, leaf[1] == 1 ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT);
            p.set(leaf[0], 1, z1, full);
            for (var e : KingdomGateBlock.parts(new BlockPos(leaf[0], 1, z1), full).entrySet())
                p.set(e.getKey().getX(), e.getKey().getY(), e.getKey().getZ(), e.getValue());
        }
        p.fill(-4, 12, z1, 4, 12, z1, Blocks.CHISELED_STONE_BRICKS);

        // The throne hall: a red runner from the gate to a quartz dais, the throne between two
        // standards, pennants down the walls and lanterns from the ceiling.
        // The runner stops short of the gate leaves, which reach four rows in.
        for (int z = z0 + 6; z <= z1 - 6; z++) p.fill(-1, 1, z, 1, 1, z, Blocks.RED_CARPET);
        p.fill(-4, 1, z0 + 1, 4, 1, z0 + 4, Blocks.QUARTZ_BRICKS);
        for (int x = -4; x <= 4; x++) p.set(x, 1, z0 + 5, BlockPlan.stairs(Blocks.QUARTZ_STAIRS, Direction.NORTH));
        BlockPos throne = p.pos(0, 2, z0 + 2);
        p.set(0, 2, z0 + 2, BlockPlan.facing(ModBlocks.ROYAL_THRONE.get(), Direction.SOUTH));
        p.set(-2, 2, z0 + 2, BlockPlan.facing(ModBlocks.ROYAL_STANDARD.get(), Direction.SOUTH));
        p.set(2, 2, z0 + 2, BlockPlan.facing(ModBlocks.ROYAL_STANDARD.get(), Direction.SOUTH));
        for (int z = z0 + 3; z <= z1 - 3; z += 5) {
            p.set(x0 + 1, 7, z, BlockPlan.facing(ModBlocks.ROYAL_PENNANT.get(), Direction.EAST));
            p.set(x1 - 1, 7, z, BlockPlan.facing(ModBlocks.ROYAL_PENNANT.get(), Direction.WEST));
            for (int x : new int[] {-7, 7}) {
                p.set(x, 13, z, Blocks.CHAIN);
                p.set(x, 12, z, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            }
        }
        p.fill(-3, 10, z0, 3, 10, z0, Blocks.GOLD_BLOCK);

        // A tower either side of the front, each topped by the royal standard.
        tower(p, x0, z1, 22);
        tower(p, x1, z1, 22);

        // The walk from the gate to the terrace edge, pennants on posts beside it, then the stairs.
        int z = z1 + 1;
        for (; p.ground(0, z) >= 0 && z < 80; z++) {
            for (int x = -3; x <= 3; x++) DawnIslandFeature.ground(p, x, z, Math.abs(x) == 3 ? Blocks.STONE_BRICKS : Blocks.POLISHED_ANDESITE);
            if ((z - z1) % 8 == 4)
                for (int x : new int[] {-5, 5}) {
                    p.footing(x, 0, z, Blocks.STONE_BRICKS.defaultBlockState());
                    p.fill(x, 1, z, x, 3, z, Blocks.QUARTZ_PILLAR);
                    p.set(x, 4, z, BlockPlan.facing(ModBlocks.ROYAL_STANDARD.get(), Direction.SOUTH));
                }
        }
        int y = 0;
        for (int i = 0; i < 40 && y > p.ground(0, z); i++, z++, y--) {
            for (int x = -3; x <= 3; x++) {
                p.footing(x, y - 1, z, Blocks.STONE_BRICKS.defaultBlockState());
                p.set(x, y, z, BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, Direction.NORTH));
                p.air(x, y + 1, z, x, y + 4, z);
            }
            for (int x : new int[] {-4, 4}) {
                p.footing(x, y, z, Blocks.STONE_BRICKS.defaultBlockState());
                p.set(x, y + 1, z, Blocks.STONE_BRICK_WALL);
            }
        }
        // Guards: two at the gate and four in the hall, and the King on his throne. They keep to
        // the terrace, the King to his throne.
        int[] terrace = box(p, -(int) DawnIsland.PALACE_R, -(int) DawnIsland.PALACE_R,
                (int) DawnIsland.PALACE_R, (int) DawnIsland.PALACE_R);
        int g = 0;
        for (int[] at : new int[][] {{-5, z1 + 2}, {5, z1 + 2}, {-4, z1 - 7}, {4, z1 - 7}, {-4, z0 + 8}, {4, z0 + 8}}) {
            BlockPos pos = p.pos(at[0], 1, at[1]);
            folk.add(new Spawn(pos, GoaFolk.GUARDS[g++], TownsfolkEntity.GUARD, TownsfolkEntity.GOA_PALACE, terrace, pos));
        }
        folk.add(new Spawn(p.pos(0, 2, z0 + 3), GoaFolk.KING, TownsfolkEntity.KING, TownsfolkEntity.GOA_PALACE, terrace, throne));
        p.straighten();
        // The stairs end at plan row cz + z; back to layout z.
        int foot = cz + z + 40;
        taken.add(new int[] {cx - (int) DawnIsland.PALACE_R - 8, cz - (int) DawnIsland.PALACE_R - 8,
                cx + (int) DawnIsland.PALACE_R + 8, cz + z + 2});
        return foot;
    }

    /** A round tower of slate plaster with a copper cap and the royal standard, in the current frame. */
    private static void tower(BlockPlan p, int cx, int cz, int height) {
        Block slate = ModBlocks.plaster("slate");
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > 3.6) continue;
                p.footing(cx + x, 0, cz + z, Blocks.STONE_BRICKS.defaultBlockState());
                for (int y = 1; y <= height; y++)
                    p.set(cx + x, y, cz + z, d > 2.5 ? (y % 6 == 0 ? Blocks.QUARTZ_BRICKS : slate) : y % 6 == 0 ? Blocks.DARK_OAK_PLANKS : Blocks.AIR);
            }
        // The cap: shrinking rings of copper stairs over a solid core, as on the windmills.
        double[] radii = {4.3, 3.4, 2.4, 1.2};
        for (int i = 0; i < radii.length; i++)
            for (int x = -5; x <= 5; x++)
                for (int z = -5; z <= 5; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    if (d > radii[i]) continue;
                    boolean rim = i + 1 < radii.length ? d > radii[i + 1] : d > 0.6;
                    Direction in = Math.abs(x) >= Math.abs(z) ? (x > 0 ? Direction.WEST : Direction.EAST)
                            : (z > 0 ? Direction.NORTH : Direction.SOUTH);
                    p.set(cx + x, height + 1 + i, cz + z, rim ? BlockPlan.stairs(Blocks.WAXED_OXIDIZED_CUT_COPPER_STAIRS, in)
                            : Blocks.WAXED_OXIDIZED_CUT_COPPER.defaultBlockState());
                }
        p.set(cx, height + 1 + radii.length, cz, BlockPlan.facing(ModBlocks.ROYAL_STANDARD.get(), Direction.SOUTH));
    }

    // ---- Lots --------------------------------------------------------------------------

    /** The box from local corners (a, b) turned about (cx, cz), as {minX, minZ, maxX, maxZ}. */
    private static int[] rect(int cx, int cz, Rotation rot, int ax, int az, int bx, int bz) {
        int[] a = turned(rot, ax, az), b = turned(rot, bx, bz);
        return new int[] {cx + Math.min(a[0], b[0]), cz + Math.min(a[1], b[1]), cx + Math.max(a[0], b[0]), cz + Math.max(a[1], b[1])};
    }

    /** The same turn BlockPlan gives a point. */
    private static int[] turned(Rotation rot, int x, int z) {
        return switch (rot) {
            case CLOCKWISE_90 -> new int[] {-z, x};
            case CLOCKWISE_180 -> new int[] {-x, -z};
            case COUNTERCLOCKWISE_90 -> new int[] {z, -x};
            default -> new int[] {x, z};
        };
    }

    /** The district a plan rect lies wholly in, or -1 where it reaches the wall, the palace or the High Town wall. */
    private static int district(int[] rect) {
        int high = 0;
        for (int[] c : new int[][] {{rect[0], rect[1]}, {rect[2], rect[1]}, {rect[0], rect[3]}, {rect[2], rect[3]}}) {
            double lx = c[0] - 205, lz = c[1] + 40;
            if (DawnIsland.kingdomDist(lx, lz) > INSIDE) return -1;
            if (Math.hypot(lx - DawnIsland.PALACE_X, lz - DawnIsland.PALACE_Z) < DawnIsland.PALACE_R + 10) return -1;
            if (lz < HIGH_Z - 3) high++;
            else if (lz <= HIGH_Z + 3) return -1;
        }
        if (high == 4) return HIGH;
        if (high > 0) return -1;
        double mx = (rect[0] + rect[2]) / 2.0 - 205, mz = (rect[1] + rect[3]) / 2.0 + 40;
        // The Edge of Town is the side bump by the west wall.
        return Math.hypot((mx - DawnIsland.EDGE_X) / 1.3, mz - DawnIsland.EDGE_Z) < DawnIsland.EDGE_R * 1.6 ? EDGE : TOWN;
    }

    private static boolean clear(List<int[]> taken, int[] rect) {
        for (int[] t : taken)
            if (rect[0] <= t[2] + 1 && rect[2] >= t[0] - 1 && rect[1] <= t[3] + 1 && rect[3] >= t[1] - 1)
                return false;
        return true;
    }

    /** House looks by district: the Edge keeps the island's plain houses, the town pastel plaster, High Town cream and slate. */
    private static DawnIslandFeature.Style style(int district, Random r) {
        if (district == EDGE) return DawnIslandFeature.STYLES[r.nextInt(DawnIslandFeature.STYLES.length)];
        if (district == HIGH) {
            String[] colours = {"cream", "slate", "lavender"};
            return new DawnIslandFeature.Style(ModBlocks.plaster(colours[r.nextInt(colours.length)]), Blocks.QUARTZ_PILLAR,
                    Blocks.POLISHED_ANDESITE, Blocks.WAXED_OXIDIZED_CUT_COPPER_STAIRS, Blocks.WAXED_OXIDIZED_CUT_COPPER_SLAB,
                    Blocks.QUARTZ_STAIRS, Blocks.DARK_OAK_DOOR, Blocks.CYAN_BED);
        }
        String[] colours = {"pink", "lavender", "lime", "lemon", "sky"};
        Block[][] roofs = {{Blocks.BRICK_STAIRS, Blocks.BRICK_SLAB}, {Blocks.MANGROVE_STAIRS, Blocks.MANGROVE_SLAB},
                {Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB}, {Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_SLAB}};
        Block[] roof = roofs[r.nextInt(roofs.length)];
        return new DawnIslandFeature.Style(ModBlocks.plaster(colours[r.nextInt(colours.length)]), Blocks.STRIPPED_OAK_LOG,
                Blocks.STONE_BRICKS, roof[0], roof[1], Blocks.OAK_STAIRS, Blocks.OAK_DOOR, Blocks.YELLOW_BED);
    }

    // ---- People ------------------------------------------------------------------------

    /** A world box {minX, minZ, maxX, maxZ} from two plan corners, whichever way the plan maps them. */
    private static int[] box(BlockPlan p, int x0, int z0, int x1, int z1) {
        BlockPos a = p.pos(x0, 0, z0), b = p.pos(x1, 0, z1);
        return new int[] {Math.min(a.getX(), b.getX()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getZ(), b.getZ())};
    }

    /** One villager per look, spread evenly over the district's street spots. */
    private static void people(BlockPlan p, List<Spawn> folk, List<int[]> spots,
                               TownsfolkLook[] looks, int zone, int[] bounds) {
        if (spots.isEmpty()) return;
        for (int i = 0; i < looks.length; i++) {
            int[] s = spots.get(i * spots.size() / looks.length);
            BlockPos pos = p.pos(s[0], p.ground(s[0], s[1]) + 1, s[1]);
            folk.add(new Spawn(pos, looks[i], TownsfolkEntity.VILLAGER, zone, bounds, pos));
        }
    }

    /** The next guard in the table, posted at a plan column and kept to the box. */
    private static void guard(BlockPlan p, List<Spawn> folk, int x, int z, int zone, int[] bounds) {
        // The palace took the first six looks.
        int n = 6 + (int) folk.stream().filter(s -> s.role == TownsfolkEntity.GUARD && s.zone != TownsfolkEntity.GOA_PALACE).count();
        BlockPos pos = p.pos(x, p.ground(x, z) + 1, z);
        folk.add(new Spawn(pos, GoaFolk.GUARDS[n % GoaFolk.GUARDS.length], TownsfolkEntity.GUARD, zone, bounds, pos));
    }

    /** Spawns one person at the nearest free standing spot to their planned one, inside this chunk. */
    private static boolean spawn(WorldGenLevel level, Spawn s) {
        BlockPos at = DawnIslandFeature.standingSpot(level, s.pos);
        if (at == null) return false;
        TownsfolkEntity folk = ModEntities.TOWNSFOLK.get().create(level.getLevel());
        if (folk == null) return false;
        folk.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        folk.setupGoa(s.look, s.role, s.zone, s.bounds, s.home);
        level.addFreshEntity(folk);
        return true;
    }
}
