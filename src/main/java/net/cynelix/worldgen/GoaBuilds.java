package net.cynelix.worldgen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.cynelix.block.ModBlocks;

/**
 * The kingdom wall: an oval ring with towers and a gateway where the trail
 * meets it, and outside the gate a junk settlement of heaps, worn tracks and
 * shacks.
 */
final class GoaBuilds {

    private GoaBuilds() { }

    /** The wall's thickness and height, and the ring it stands on. */
    private static final int THICK = 5, HIGH = 19;
    private static final double A = 320, B = 240;
    private static final int SAMPLES = 1440;

    /**
     * Local-to-world offsets, which wallDist undoes. Example: the ring centre px(480), pz(-20) is
     * world (685, -60).
     */
    private static int px(double lx) { return (int) Math.round(lx) + 205; }
    private static int pz(double lz) { return (int) Math.round(lz) - 40; }

    /** Where the ring meets the trail: {@code {world x, world z}}. */
    static int[] gate() {
        return new int[] { px(DawnIsland.GATE_X), pz(28) };
    }

    /**
     * Shifts world coordinates back into the local frame, the inverse of px and pz.
     */
    static double wallDist(int wx, int wz) {
        return DawnIsland.kingdomDist(wx - 205, wz + 40);
    }

    /**
     * Order matters. The wall yields the crest heights the gateway is set into, the gateway is
     * built over the finished wall so its opening cuts through, and the settlement is laid out
     * from the gateway's outer face.
     */
    static void build(BlockPlan p, Random r) {
        int[] tops = wall(p, r);
        int[] g = gate();
        // The crest is read one wall thickness east of the gate column, not at it.
        int gateTop = tops[index(g[0] + THICK, g[1])];
        int[] gate = gateway(p, gateTop);
        terminal(p, r, gate);
    }


    // ── the wall ────────────────────────────────────────────────────

    private static int index(int wx, int wz) {
        // Maps a column to its sample by its angle about the ring centre, with z and x scaled by B
        // and A so the angle matches the i * 2π / SAMPLES parameter used in wall(). Example: due
        // east of the centre gives angle 0 and index 0; due +z gives π/2 and index 360.
        double a = Math.atan2((wz - pz(-20)) / B, (wx - px(480)) / A);
        // floorMod folds atan2's negative half onto 720..1439 and wraps a rounded 1440 back to 0.
        return Math.floorMod((int) Math.round(a / (2 * Math.PI) * SAMPLES), SAMPLES);
    }

    /** @return the wall-top height per angle, so the gate can be set into it. */
    private static int[] wall(BlockPlan p, Random r) {
        final int cx = px(480), cz = pz(-20);
        // Ground is clamped to this level for the crest. A sample counts as wet only when the raw
        // ground is at -6 or lower.
        final int sea = -3;

        double[] ground = new double[SAMPLES];
        boolean[] wet = new boolean[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            double a = i * 2 * Math.PI / SAMPLES;
            // Sample the ground along the middle of the wall's thickness.
            int x = cx + (int) Math.round(Math.cos(a) * (A + THICK / 2.0));
            int z = cz + (int) Math.round(Math.sin(a) * (B + THICK / 2.0));
            int g = p.ground(x, z);
            ground[i] = Math.max(sea, g);
            wet[i] = g <= sea - 3;
        }
        // Remove short wet runs first, then short dry runs, so only real
        // water gaps and real stretches of land remain.
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 turns wet runs shorter than 16 samples (four degrees) dry, then pass 1 turns
            // dry runs that short wet. After this every run is at least 16 samples long, which the
            // gap-end towers below rely on.
            boolean want = pass == 0;
            for (int i = 0; i < SAMPLES; i++) {
                // Acts only on the first sample of a run, where the previous sample differs. A
                // ring that is all wet or all dry has no such sample and is left alone.
                if (wet[i] != want || wet[Math.floorMod(i - 1, SAMPLES)] == want) continue;
                int n = 0;
                while (n < 16 && wet[Math.floorMod(i + n, SAMPLES)] == want) n++;
                if (n < 16) for (int k = 0; k < n; k++) wet[Math.floorMod(i + k, SAMPLES)] = !want;
            }
        }

        // The crest follows the smoothed ground, but always stands well
        // above the nearby high points.
        int[] tops = new int[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            // The crest is the larger of the 49-sample ground average plus HIGH and the highest
            // ground within 6 samples plus 12. Example: flat ground at 10 gives max(29, 22) = 29,
            // and a spike to 25 nearby lifts it to 37.
            int win = 24;
            // -999 only seeds the maximum; ground is clamped to at least -3, so it is always
            // replaced.
            double sum = 0, most = -999;
            for (int k = -win; k <= win; k++) {
                double g = ground[Math.floorMod(i + k, SAMPLES)];
                sum += g;
                if (Math.abs(k) <= 6) most = Math.max(most, g);
            }
            tops[i] = (int) Math.round(Math.max(sum / (win * 2 + 1) + HIGH, most + 12));
        }
        // Never drop by more than a block per sample, in either direction.
        for (int pass = 0; pass < 3; pass++) {
            // Each sweep goes twice around the ring so a high point carries across the wrap at
            // index 0. Tops are only ever raised, so no crest ends up below the value computed
            // above, and afterwards neighbouring samples differ by at most one block.
            for (int i = 0; i < SAMPLES * 2; i++) {
                int a = Math.floorMod(i, SAMPLES);
                int b = Math.floorMod(i + 1, SAMPLES);
                tops[b] = Math.max(tops[b], tops[a] - 1);
            }
            for (int i = SAMPLES * 2; i > 0; i--) {
                int a = Math.floorMod(i, SAMPLES);
                int b = Math.floorMod(i - 1, SAMPLES);
                tops[b] = Math.max(tops[b], tops[a] - 1);
            }
        }

        int reachX = (int) A + THICK + 2, reachZ = (int) B + THICK + 2;
        for (int dx = -reachX; dx <= reachX; dx++) for (int dz = -reachZ; dz <= reachZ; dz++) {
            double d = DawnIsland.ovalDist(dx, dz, A, B);
            // Only columns with ovalDist in [-0.5, 4.5) are wall, a band THICK columns across. Of
            // those, d >= 3.5 is outer and d < 0.5 is inner.
            if (d < -0.5 || d >= THICK - 0.5) continue;
            int x = cx + dx, z = cz + dz;
            if (wet[index(x, z)]) continue;              // no wall across water gaps

            int g = p.ground(x, z);
            int top = tops[index(x, z)];
            // Filling starts two below the lower of ground and crest, so the wall sits into
            // sloping ground. The faces take foot stone up to base + 1, which is two above the
            // ground or the sea level.
            int base = Math.max(g, sea) + 1;
            boolean outer = d >= THICK - 1.5, inner = d < 0.5;

            // Solid from below the ground up to the crest.
            for (int y = Math.min(g, top) - 2; y <= top; y++) {
                Block b;
                if (y <= base + 1 && (outer || inner)) {
                    // The foot of both faces.
                    b = ((x * 3 + y + z) % 5 == 0) ? Blocks.MOSSY_STONE_BRICKS
                            : Blocks.POLISHED_ANDESITE;
                } else if (y == top - 4 && (outer || inner)) {
                    b = Blocks.SMOOTH_STONE;             // banding: one course, different cut
                } else if (outer || inner) {
                    // Weathered face stone.
                    int n = Math.floorMod(x * 7 + y * 13 + z * 5, 23);
                    // n is a hash in 0..22. Zero gives cracked (1 in 23), 1 and 2 give mossy (2 in
                    // 23), and the rest are plain.
                    b = n == 0 ? Blocks.CRACKED_STONE_BRICKS
                            : n < 3 ? Blocks.MOSSY_STONE_BRICKS : Blocks.STONE_BRICKS;
                } else {
                    b = (y == top) ? Blocks.STONE_BRICKS : Blocks.STONE;  // wall walk
                }
                p.set(x, y, z, b);
            }
            if (outer || inner) {
                // Crenellation: merlons with a slab cap, and lower embrasures
                // every third step around the ring.
                double ang = Math.atan2(dz / B, dx / A);
                // The angle is stepped in 1/280 radian and every third step is an embrasure, so
                // two merlon steps alternate with one slab step. One step is about 0.86 to 1.14
                // blocks, since the ring runs 240 blocks per radian at its east and west ends and
                // 320 at its north and south.
                boolean merlon = Math.floorMod((int) Math.round(ang * 560 / 2), 3) != 0;
                p.set(x, top + 1, z, merlon ? Blocks.STONE_BRICKS.defaultBlockState()
                        : Blocks.STONE_BRICK_SLAB.defaultBlockState());
                if (merlon) p.set(x, top + 2, z, Blocks.STONE_BRICK_SLAB);
                else p.air(x, top + 2, z, x, top + 2, z);
            } else {
                // The walk surface has a 1-in-7 cracked pattern and is cleared four blocks high.
                p.set(x, top, z, (x + z) % 7 == 0 ? Blocks.CRACKED_STONE_BRICKS
                        : Blocks.STONE_BRICKS);
                p.air(x, top + 1, z, x, top + 4, z);
            }
        }

        // Towers at roughly even spacing along the ring, measured by distance
        // walked around it rather than by angle.
        int[] g = gate();
        // Arc length is walked two blocks outside the ring, from the sample at angle 0. The first
        // tower comes after 55 blocks and then one every 110. The ring is about 1780 blocks around
        // there, so there are at most about 16.
        double awayX = cx + A + 2, awayY = cz;
        double run = 0, next = 55;
        for (int i = 1; i <= SAMPLES; i++) {
            double a = i * 2 * Math.PI / SAMPLES;
            double x = cx + Math.cos(a) * (A + 2);
            double y = cz + Math.sin(a) * (B + 2);
            run += Math.hypot(x - awayX, y - awayY);
            awayX = x; awayY = y;
            if (run < next) continue;
            // next advances even when the tower is skipped below, so a skipped spot leaves a gap
            // instead of shifting the rest along.
            next += 110;
            int tx = (int) Math.round(x), tz = (int) Math.round(y);
            if (Math.hypot(tx - g[0], tz - g[1]) < 45) continue;   // not on top of the gate
            // i runs up to SAMPLES, and i % SAMPLES maps the last step back onto sample 0.
            if (wet[i % SAMPLES]) continue;                        // not in the water
            tower(p, tx, tz, THICK, tops[i % SAMPLES] + 6, r);
        }
        // And one at each end of a water gap.
        for (int i = 0; i < SAMPLES; i++) {
            // A change between neighbours marks a gap end. Since every run is at least 16 samples,
            // 4 back from a wet start or 3 forward from a wet end is always a dry sample. These
            // towers are half a block wider and one block taller.
            if (wet[i] == wet[Math.floorMod(i - 1, SAMPLES)]) continue;
            int end = wet[i] ? Math.floorMod(i - 4, SAMPLES) : Math.floorMod(i + 3, SAMPLES);
            double a = end * 2 * Math.PI / SAMPLES;
            int tx = cx + (int) Math.round(Math.cos(a) * (A + 2));
            int tz = cz + (int) Math.round(Math.sin(a) * (B + 2));
            tower(p, tx, tz, THICK + 0.5, tops[end] + 7, r);
        }
        return tops;
    }

    /** A round tower, solid up to its roof, with a parapet around the rim. */
    private static void tower(BlockPlan p, int cx, int cz, double rad, int roof, Random r) {
        // rad may be fractional, and ceil bounds the scan; 5.2 scans -6..6.
        int n = (int) Math.ceil(rad);
        for (int dx = -n; dx <= n; dx++) for (int dz = -n; dz <= n; dz++) {
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > rad) continue;
            int x = cx + dx, z = cz + dz;
            int g = p.ground(x, z);
            // Columns within 1.2 of rad form the rim. Inside is stone with a brick roof course.
            boolean rim = d > rad - 1.2;
            for (int y = Math.min(g, roof) - 2; y <= roof; y++) {
                Block b = rim ? (Math.floorMod(x + y * 3 + z, 9) == 0 ? Blocks.MOSSY_STONE_BRICKS
                        : Blocks.STONE_BRICKS) : (y == roof ? Blocks.STONE_BRICKS : Blocks.STONE);
                p.set(x, y, z, b);
            }
            if (rim) {
                // A parapet of alternating blocks and slabs, with barred
                // slits on the axes.
                if ((dx + dz) % 2 == 0) p.set(x, roof + 1, z, Blocks.STONE_BRICKS);
                else p.set(x, roof + 1, z, Blocks.STONE_BRICK_SLAB);
                if (Math.abs(dx) <= 0 || Math.abs(dz) <= 0) p.set(x, roof - 3, z, Blocks.IRON_BARS);
            }
        }
        // A lantern in the middle of the roof.
        p.set(cx, roof + 1, cz, Blocks.LANTERN);
    }

    // ── the gate itself ─────────────────────────────────────────────

    /** @return where the trail continues outside the wall: {x, z}. */
    private static int[] gateway(BlockPlan p, int top) {
        int[] g = gate();
        int ox = g[0], oz = g[1];
        // The whole opening uses this single level, one above the ground a wall thickness east of
        // the gate column.
        int floor = p.ground(ox + THICK, oz) + 1;

        // The span: a solid mass the road goes *under*, with room above it.
        for (int x = ox - 4; x <= ox + THICK + 2; x++) for (int z = oz - 6; z <= oz + 6; z++) {
            // face marks the shell of the span box, x from ox - 4 to ox + 7 and z within 6 of oz.
            boolean face = x == ox - 4 || x == ox + THICK + 2 || Math.abs(z - oz) == 6;
            int foot = p.ground(x, z);
            // Starts two below the lower of the ground and the road bed, so the mass always has a
            // solid base under the road.
            for (int y = Math.min(foot, floor - 1) - 2; y <= top; y++) {
                int n = Math.floorMod(x * 7 + y * 13 + z * 5, 23);
                Block b = !face ? Blocks.STONE
                        : y <= floor ? Blocks.POLISHED_ANDESITE
                        : y == top - 4 ? Blocks.SMOOTH_STONE           // banding
                        : n == 0 ? Blocks.CRACKED_STONE_BRICKS
                        : n < 3 ? Blocks.MOSSY_STONE_BRICKS : Blocks.STONE_BRICKS;
                p.set(x, y, z, b);
            }
            p.set(x, top, z, Blocks.STONE_BRICKS);         // wall walk
            if (face) {
                p.set(x, top + 1, z, (x + z) % 2 == 0 ? Blocks.STONE_BRICKS.defaultBlockState()
                        : Blocks.STONE_BRICK_SLAB.defaultBlockState());
            } else {
                p.air(x, top + 1, z, x, top + 3, z);
            }
        }

        // The flanking towers.
        tower(p, ox + 2, oz - 7, 5.2, top + 9, new Random(1));
        tower(p, ox + 2, oz + 7, 5.2, top + 9, new Random(2));

        // The opening: arched, and the road goes through it.
        for (int x = ox - 4; x <= ox + THICK + 3; x++) {
            // The opening runs to ox + 8, one past the span. Only the mouth columns, the two
            // outermost and the three innermost, get cut corners: archTop is floor + 10 in the
            // middle, floor + 9 two off centre and floor + 8 three off centre.
            boolean mouth = x <= ox - 3 || x >= ox + THICK + 1;
            for (int z = oz - 3; z <= oz + 3; z++) {
                int archTop = floor + 10 - (mouth ? (Math.abs(z - oz) == 3 ? 2
                        : Math.abs(z - oz) == 2 ? 1 : 0) : 0);
                p.air(x, floor, z, x, archTop, z);
            }
            // The floor through the gap.
            for (int z = oz - 3; z <= oz + 3; z++) {
                p.set(x, floor - 1, z, (x + z) % 3 == 0 ? Blocks.COBBLESTONE
                        : Blocks.STONE_BRICKS);
            }
            // Each stair sits one above a cut corner, at floor + 9 for z ± 3 and floor + 10 for z
            // ± 2.
            if (mouth) {
                // The arch itself: upside-down stairs facing into the gap.
                for (int z : new int[] { oz - 3, oz + 3 }) p.set(x, floor + 9, z,
                        BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, z < oz
                                ? net.minecraft.core.Direction.SOUTH : net.minecraft.core.Direction.NORTH,
                        net.minecraft.world.level.block.state.properties.Half.TOP));
                for (int z : new int[] { oz - 2, oz + 2 }) p.set(x, floor + 10, z,
                        BlockPlan.stairs(Blocks.STONE_BRICK_STAIRS, z < oz
                                ? net.minecraft.core.Direction.SOUTH : net.minecraft.core.Direction.NORTH,
                        net.minecraft.world.level.block.state.properties.Half.TOP));
            }
        }
        // A chiseled course across the outer face above the arch.
        for (int z = oz - 4; z <= oz + 4; z++) p.set(ox - 4, floor + 11, z, Blocks.CHISELED_STONE_BRICKS);
        // Chiseled pillars either side of the opening, and a keystone on top.
        for (int y = floor; y <= floor + 11; y++) {
            p.set(ox - 4, y, oz - 4, Blocks.CHISELED_STONE_BRICKS);
            p.set(ox - 4, y, oz + 4, Blocks.CHISELED_STONE_BRICKS);
        }
        p.set(ox - 4, floor + 12, oz, Blocks.YELLOW_GLAZED_TERRACOTTA);

        // The two gate leaves, hinged on opposite sides of the opening.
        int gx = ox, sideN = oz - 3, sideS = oz + 3;
        // Each entry is {z of the leaf, 1 for a right hinge}: the north leaf hinges right and the
        // south leaf left, both facing west.
        for (int[] leaf : new int[][] { { sideN, 1 }, { sideS, 0 } }) {
            net.minecraft.world.level.block.state.properties.DoorHingeSide hinge =
                    leaf[1] == 1
                    ? net.minecraft.world.level.block.state.properties.DoorHingeSide.RIGHT
                    : net.minecraft.world.level.block.state.properties.DoorHingeSide.LEFT;
            net.minecraft.world.level.block.state.BlockState full =
                    gate(net.minecraft.core.Direction.WEST, hinge);
            // The anchor block goes first, then every position KingdomGateBlock.parts returns for
            // it.
            p.set(gx, floor, leaf[0], full);
            for (var e : net.cynelix.block.KingdomGateBlock.parts(
                    new net.minecraft.core.BlockPos(gx, floor, leaf[0]), full).entrySet()) {
                p.set(e.getKey().getX(), e.getKey().getY(), e.getKey().getZ(), e.getValue());
            }
        }
        for (int z = oz - 2; z <= oz + 2; z++) p.set(ox + THICK - 1, floor + 9, z, Blocks.IRON_BARS);

        // A lantern on a wall post either side of the outer face.
        for (int z : new int[] { oz - 5, oz + 5 }) {
            // HANGING is false because the lantern stands on the wall post set below it.
            p.set(ox - 5, floor + 4, z, Blocks.LANTERN.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.LanternBlock.HANGING, false));
            p.set(ox - 5, floor + 3, z, Blocks.STONE_BRICK_WALL);
        }
        // This is the outer face of the span, four blocks west of gate()'s x. terminal() measures
        // its approach strip and first heap from here.
        return new int[] { ox - 4, oz };
    }

    /**
     * Overload of gate(): returns a leaf's block state, not a position.
     */
    private static net.minecraft.world.level.block.state.BlockState gate(
            net.minecraft.core.Direction facing,
            net.minecraft.world.level.block.state.properties.DoorHingeSide hinge) {
        return ModBlocks.KINGDOM_GATE.get().defaultBlockState()
                .setValue(net.cynelix.block.KingdomGateBlock.FACING, facing)
                .setValue(net.cynelix.block.KingdomGateBlock.HINGE, hinge);
    }

    // ── the terminal ────────────────────────────────────────────────

    private static final Object[][] JUNK = {
            { Blocks.COARSE_DIRT, 18 }, { Blocks.GRAVEL, 10 }, { Blocks.MUD, 8 },
            { Blocks.PACKED_MUD, 6 },
            { Blocks.OAK_PLANKS, 4 }, { Blocks.SPRUCE_PLANKS, 4 }, { Blocks.DARK_OAK_PLANKS, 3 },
            { Blocks.BIRCH_PLANKS, 2 },
            { Blocks.BARREL, 4 }, { Blocks.COMPOSTER, 2 }, { Blocks.HAY_BLOCK, 3 },
            { Blocks.WEATHERED_CUT_COPPER, 3 }, { Blocks.OXIDIZED_CUT_COPPER, 2 },
            { Blocks.EXPOSED_CUT_COPPER, 2 },
            { Blocks.BROWN_TERRACOTTA, 3 }, { Blocks.GRAY_TERRACOTTA, 2 },
            { Blocks.CRACKED_STONE_BRICKS, 2 }, { Blocks.COBBLESTONE, 3 },
            { Blocks.MOSSY_COBBLESTONE, 2 }, { Blocks.STRIPPED_OAK_LOG, 3 },
            { Blocks.STRIPPED_SPRUCE_LOG, 2 }, { Blocks.DRIED_KELP_BLOCK, 3 },
            { Blocks.BROWN_WOOL, 2 }, { Blocks.GRAY_WOOL, 2 }, { Blocks.BLACK_WOOL, 1 },
            { Blocks.COAL_BLOCK, 1 }, { Blocks.BOOKSHELF, 1 }, { Blocks.CRAFTING_TABLE, 1 },
            { Blocks.SCAFFOLDING, 1 }, { Blocks.CHISELED_BOOKSHELF, 1 },
            { Blocks.MUDDY_MANGROVE_ROOTS, 2 },
    };

    private static final Object[][] LITTER = {
            { Blocks.OAK_TRAPDOOR, 4 }, { Blocks.SPRUCE_TRAPDOOR, 3 }, { Blocks.IRON_BARS, 2 },
            { Blocks.CHAIN, 2 }, { Blocks.COBWEB, 1 }, { Blocks.RAIL, 2 },
            { Blocks.OAK_FENCE, 3 }, { Blocks.DEAD_BUSH, 3 }, { Blocks.BROWN_CARPET, 3 },
            { Blocks.GRAY_CARPET, 2 }, { Blocks.OAK_SLAB, 3 }, { Blocks.COBBLESTONE_SLAB, 2 },
            { Blocks.CAULDRON, 1 }, { Blocks.CHIPPED_ANVIL, 1 }, { Blocks.DECORATED_POT, 1 },
            { Blocks.LANTERN, 1 }, { Blocks.TRIPWIRE_HOOK, 1 }, { Blocks.LEVER, 1 },
            { Blocks.FLOWER_POT, 1 },
    };

    /**
     * Weighted draw over {block, weight} entries: n falls through the running weights. Example:
     * JUNK's weights total 103, and n = 20 passes coarse dirt (18) and stops on gravel. nextInt
     * throws unless the total is above zero.
     */
    private static Block pick(Object[][] table, Random r) {
        int total = 0;
        for (Object[] e : table) total += (int) e[1];
        int n = r.nextInt(total);
        for (Object[] e : table) { n -= (int) e[1]; if (n < 0) return (Block) e[0]; }
        return (Block) table[0][0];
    }

    /** Oriented where a block carries the property — the lot should look *used*. */
    private static net.minecraft.world.level.block.state.BlockState junk(Random r) {
        // setValue throws for a property the state lacks, so every orientation is guarded by
        // hasProperty.
        net.minecraft.world.level.block.state.BlockState s = pick(JUNK, r).defaultBlockState();
        if (s.hasProperty(net.minecraft.world.level.block.RotatedPillarBlock.AXIS)) {
            s = s.setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS,
                    net.minecraft.core.Direction.Axis.values()[r.nextInt(3)]);
        }
        if (s.hasProperty(net.minecraft.world.level.block.BarrelBlock.FACING)) {
            s = s.setValue(net.minecraft.world.level.block.BarrelBlock.FACING,
                    net.minecraft.core.Direction.values()[r.nextInt(6)]);
        }
        return s;
    }

    /** Ground litter, randomly oriented; tripwire hooks are swapped for a dead bush. */
    private static net.minecraft.world.level.block.state.BlockState litter(Random r) {
        // The trapdoor facing property is the shared horizontal facing, so anvils, levers, pots
        // and hooks are turned here too.
        net.minecraft.world.level.block.state.BlockState s = pick(LITTER, r).defaultBlockState();
        if (s.hasProperty(net.minecraft.world.level.block.TrapDoorBlock.FACING)) {
            s = s.setValue(net.minecraft.world.level.block.TrapDoorBlock.FACING,
                    net.minecraft.core.Direction.from2DDataValue(r.nextInt(4)));
        }
        if (s.getBlock() instanceof net.minecraft.world.level.block.SkullBlock) {
            s = s.setValue(net.minecraft.world.level.block.SkullBlock.ROTATION, r.nextInt(16));
        }
        if (s.hasProperty(net.minecraft.world.level.block.RailBlock.SHAPE)) {
            // Straight rails only.
            s = s.setValue(net.minecraft.world.level.block.RailBlock.SHAPE,
                    r.nextBoolean() ? net.minecraft.world.level.block.state.properties.RailShape.NORTH_SOUTH
                            : net.minecraft.world.level.block.state.properties.RailShape.EAST_WEST);
        }
        if (s.hasProperty(net.minecraft.world.level.block.LeverBlock.FACE)) {
            s = s.setValue(net.minecraft.world.level.block.LeverBlock.FACE,
                    net.minecraft.world.level.block.state.properties.AttachFace.FLOOR);
        }
        // The hook is drawn but never placed, so its weight goes to the dead bush: 4 in 37 litter
        // draws are dead bushes.
        if (s.getBlock() instanceof net.minecraft.world.level.block.TripWireHookBlock) {
            return Blocks.DEAD_BUSH.defaultBlockState();
        }
        if (s.hasProperty(net.minecraft.world.level.block.AnvilBlock.FACING))
            s = s.setValue(net.minecraft.world.level.block.AnvilBlock.FACING,
                    net.minecraft.core.Direction.from2DDataValue(r.nextInt(4)));
        return s;
    }

    /** The settlement outside the gate: junk heaps, worn tracks and shacks. */
    private static void terminal(BlockPlan p, Random r, int[] gate) {
        // The settlement centre is world (297, -18).
        int tx = px(92), tz = pz(22);
        int rad = 50;

        // ── heaps ──
        // The first, large one sits just outside the gate.
        List<int[]> heaps = new ArrayList<>();

        // Heaps are {x, z, radius, height}. This first one is tall enough for signal fires, and
        // being index 0 keeps it from being skipped later.
        heaps.add(new int[] { gate[0] - 12, gate[1] + 24, 14, 17 });

        // Up to 12 large heaps, this one included, in at most 400 tries. The square root spreads
        // centres evenly over the disc of radius 38 instead of bunching them in the middle. Radius
        // is 7..13 and height 6..14.
        for (int guard = 0; heaps.size() < 12 && guard < 400; guard++) {
            double a = r.nextDouble() * Math.PI * 2;
            double d = Math.sqrt(r.nextDouble()) * (rad - 12);
            int hx = tx + (int) (Math.cos(a) * d), hz = tz + (int) (Math.sin(a) * d);
            int hr = 7 + r.nextInt(7), hh = 6 + r.nextInt(9);
            // Never against the wall.
            if (wallDist(hx, hz) < THICK + hr + 2) continue;
            // And never across the approach to the gate.
            if (Math.abs(hz - gate[1]) < hr + 5 && hx > gate[0] - 45) continue;
            boolean ok = true;
            // Neighbours may overlap by up to 2 blocks.
            for (int[] h : heaps) if (Math.hypot(hx - h[0], hz - h[1]) < hr + h[2] - 2) ok = false;
            if (ok) heaps.add(new int[] { hx, hz, hr, hh });
        }
        // Then up to 18 small heaps of radius and height 2..4, with no spacing check. guard counts
        // every try and i only successes.
        for (int i = 0, guard = 0; i < 18 && guard < 400; guard++) {
            int hx = tx + r.nextInt(rad * 2) - rad, hz = tz + r.nextInt(rad * 2) - rad;
            if (Math.hypot(hx - tx, hz - tz) > rad - 4) continue;
            if (wallDist(hx, hz) < THICK + 6) continue;
            if (Math.abs(hz - gate[1]) < 6 && hx > gate[0] - 45) continue;
            heaps.add(new int[] { hx, hz, 2 + r.nextInt(3), 2 + r.nextInt(3) });
            i++;
        }

        // ── paths ──
        // From the gate through the settlement and on to the end of the trail.
        List<int[]> path = new ArrayList<>();
        int gx = px(DawnIsland.TRAILS[2][DawnIsland.TRAILS[2].length - 1][0]);
        int gz = pz(DawnIsland.TRAILS[2][DawnIsland.TRAILS[2].length - 1][1]);
        path.add(new int[] { gate[0], gate[1] });
        path.add(new int[] { gate[0] - 30, gate[1] + 3 });
        path.add(new int[] { tx + 4, tz - 2 });
        path.add(new int[] { gx, gz });                       // the end of the trail
        // Each branch is {from x, from z, to x, to z}, leaving a main path bend.
        List<int[]> branch = List.of(
                new int[] { tx + 4, tz - 2, tx - 30, tz + 22 },
                new int[] { tx + 4, tz - 2, tx - 10, tz - 34 },
                new int[] { gate[0] - 30, gate[1] + 3, gate[0] - 34, gate[1] + 38 });

        // Every column a path covers, so nothing else is built on it.
        Set<Long> trodden = new HashSet<>();

        // A proper road from the gate to the first bend.
        Map<Long, double[]> road = ColuboBuilds.trail(p, r,
                List.of(new int[] { gate[0] + THICK / 2, gate[1] }, path.get(1)), 0);
        // The road starts two blocks inside the span's outer face. Its columns are marked first,
        // so the lanes below never resurface it.
        for (long k : road.keySet()) trodden.add(k);
        // Lanes start at the first bend, because the road covers the leg before it. Main lanes are
        // 5 wide and branches 3.
        for (int k = 1; k + 1 < path.size(); k++) {
            lane(p, r, path.get(k), path.get(k + 1), 2, trodden);
        }
        for (int[] b : branch) lane(p, r, new int[] { b[0], b[1] }, new int[] { b[2], b[3] }, 1, trodden);

        // ── wash: churned ground over the whole area, with a frayed edge ──
        double p1 = r.nextDouble() * 6.3, p2 = r.nextDouble() * 6.3, p3 = r.nextDouble() * 6.3;
        // This comes after the paths, which it skips, and before the heaps and shacks built on top
        // of it.
        for (int dx = -rad - 12; dx <= rad + 12; dx++)
            for (int dz = -rad - 12; dz <= rad + 12; dz++) {
                double d = Math.hypot(dx, dz);
                double a = Math.atan2(dz, dx);
                // The edge sways by at most 30% (0.16 + 0.09 + 0.05), so its radius stays between
                // 35 and 65.
                double edge = rad * (1.0 + 0.16 * Math.sin(a * 3 + p1)
                        + 0.09 * Math.sin(a * 5 + p2) + 0.05 * Math.sin(a * 11 + p3));
                if (d > edge + 3) continue;
                // From edge - 4 to edge + 3 the skip chance rises from 0 to 1; at d = edge it is 4
                // in 7.
                if (d > edge - 4 && r.nextDouble() < (d - (edge - 4)) / 7.0) continue;

                int x = tx + dx, z = tz + dz;
                int g = p.ground(x, z);
                if (trodden.contains(key(x, z)) || wallDist(x, z) < 6) continue;
                // -3 matches the wall's sea level.
                if (g < -3) continue;                 // not below sea level

                int n = r.nextInt(100);
                Block b = n < 30 ? Blocks.COARSE_DIRT : n < 45 ? Blocks.MUD
                        : n < 58 ? Blocks.PACKED_MUD : n < 70 ? Blocks.GRAVEL
                        : n < 85 ? Blocks.DIRT : Blocks.ROOTED_DIRT;
                p.setIfFree(x, g, z, b.defaultBlockState());
                p.setIfFree(x, g + 1, z, r.nextInt(9) == 0 ? litter(r) : Blocks.AIR.defaultBlockState());
                p.setIfFree(x, g + 2, z, Blocks.AIR.defaultBlockState());
            }

        Set<Long> junk = new HashSet<>();
        for (int k = 0; k < heaps.size(); k++) {
            int[] h = heaps.get(k);
            boolean clear = true;

            // Skip heaps that would crowd a path; the gate heap is always built.
            for (long t : trodden) {
                // Unpacks key(): x from the high 32 bits and z from the low.
                int lx = (int) (t >> 32), lz = (int) t;
                if (Math.hypot(lx - h[0], lz - h[1]) < h[2] + 3) clear = false;
            }
            // k > 0 exempts the first heap even when a path passes close.
            if (!clear && k > 0) continue;
            heap(p, r, h[0], h[1], h[2], h[3], trodden, h[3] >= 10);
            // The heap square plus two columns each side is reserved against shacks. Skipped heaps
            // reserve nothing.
            for (int dx = -h[2] - 2; dx <= h[2] + 2; dx++)
                for (int dz = -h[2] - 2; dz <= h[2] + 2; dz++) junk.add(key(h[0] + dx, h[1] + dz));
        }

        // ── shacks ──
        // Kept off paths and heaps, apart from each other, and on nearly level ground.
        List<int[]> placed = new ArrayList<>();
        // Up to 26 shacks in at most 3000 tries, with footprints 4..6 by 3..5.
        for (int i = 0, guard = 0; i < 26 && guard < 3000; guard++) {
            int sx = tx + r.nextInt(rad * 2) - rad, sz = tz + r.nextInt(rad * 2) - rad;
            int w = 4 + r.nextInt(3), d = 3 + r.nextInt(3);
            if (Math.hypot(sx - tx, sz - tz) > rad - 5) continue;
            if (wallDist(sx, sz) < THICK + 12) continue;
            boolean ok = true;
            for (int ax = sx - 2; ax <= sx + w + 1 && ok; ax++)
                for (int az = sz - 2; az <= sz + d + 1; az++)
                    if (trodden.contains(key(ax, az)) || junk.contains(key(ax, az))) { ok = false; break; }
            // placed holds {x0, z0, x end, z end} with exclusive ends. Two shacks must have at
            // least 4 clear columns between them on one axis.
            for (int[] s : placed)
                if (sx < s[2] + 4 && sx + w > s[0] - 4 && sz < s[3] + 4 && sz + d > s[1] - 4) ok = false;
            // One floor level, within one block.
            int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
            for (int ax = sx; ax < sx + w; ax++) for (int az = sz; az < sz + d; az++) {
                lo = Math.min(lo, topAt(p, ax, az));
                hi = Math.max(hi, topAt(p, ax, az));
            }
            if (hi - lo > 1) ok = false;
            if (!ok) continue;
            shack(p, r, sx, sz, w, d);
            placed.add(new int[] { sx, sz, sx + w, sz + d });
            i++;
        }
    }

    /**
     * Packs x into the high 32 bits and z into the low. The mask stops a negative z sign-extending
     * over x: key(1, -1) = 0x1_FFFFFFFF.
     */
    private static long key(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    /** A trampled track with a wobbling line and a mixed surface. */
    private static void lane(BlockPlan p, Random r, int[] a, int[] b, int half, Set<Long> trodden) {
        // Steps along the longer axis. n is at least 1, so equal endpoints lay a single spot
        // without dividing by zero.
        int n = Math.max(1, Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])));
        double wob = 0;
        for (int i = 0; i <= n; i++) {
            // The wobble is a random walk of up to ±0.3 per step, held within ±2. Truncation keeps
            // the line straight while it stays between -1 and 1.
            wob = Math.max(-2, Math.min(2, wob + (r.nextDouble() - 0.5) * 0.6));
            int x = a[0] + Math.round((float) (b[0] - a[0]) * i / n);
            int z = a[1] + Math.round((float) (b[1] - a[1]) * i / n);
            boolean alongX = Math.abs(b[0] - a[0]) >= Math.abs(b[1] - a[1]);
            for (int o = -half; o <= half; o++) {
                int lx = alongX ? x : x + o + (int) wob;
                int lz = alongX ? z + o + (int) wob : z;
                int g = p.ground(lx, lz);
                // add() fails for a column already trodden, so each column is surfaced once and
                // earlier paths keep their surface.
                if (!trodden.add(key(lx, lz))) continue;
                int k = r.nextInt(10);
                p.set(lx, g, lz, (k < 4 ? Blocks.DIRT_PATH : k < 7 ? Blocks.PACKED_MUD
                        : k < 9 ? Blocks.GRAVEL : Blocks.COARSE_DIRT).defaultBlockState());
                p.air(lx, g + 1, lz, lx, g + 3, lz);
            }
        }
    }

    /** One lopsided, bumpy pile of junk; tall ones get signal fires on top. */
    private static void heap(BlockPlan p, Random r, int cx, int cz, int rad, int height,
                             Set<Long> trodden, boolean smoke) {
        double lean = r.nextDouble() * Math.PI * 2;
        double skew = 0.25 * r.nextDouble();
        // The box reaches two past the far side, rad / (1 - skew), because bumps alone lift
        // columns just outside the radius to one block.
        int reach = (int) Math.ceil(rad / (1 - skew)) + 2;
        for (int dx = -reach; dx <= reach; dx++)
            for (int dz = -reach; dz <= reach; dz++) {
                int x = cx + dx, z = cz + dz;
                if (trodden.contains(key(x, z))) continue;     // never narrow the road

                // d is a fraction of rad, stretched by up to 25% toward the lean angle. The heap
                // falls short on that side and reaches further on the other.
                double d = Math.hypot(dx, dz) / rad;
                // Lean the heap so its weight is one way.
                d *= 1 + skew * Math.cos(Math.atan2(dz, dx) - lean);
                double bump = (Math.floorMod(x * 31 + z * 17, 7) - 3) * 0.35;
                // Example: height 10 at d = 0.5 gives 10 × (1 − 0.33) ≈ 6.7, then the bump of
                // -1.05..1.05 is added.
                double h = height * Math.max(0, 1 - Math.pow(d, 1.6)) + bump;
                if (h < 0.6) continue;

                int g = p.ground(x, z);
                int hh = (int) Math.round(h);
                // Blocks start at the ground level, replacing it. The top two are always junk, and
                // those below are junk one time in three.
                for (int y = g; y < g + hh; y++) {
                    boolean surface = y >= g + hh - 2;
                    p.set(x, y, z, surface ? junk(r)
                            : (r.nextInt(3) == 0 ? junk(r) : Blocks.COARSE_DIRT.defaultBlockState()));
                }
                if (r.nextInt(5) == 0) p.setIfFree(x, g + hh, z, litter(r));
            }
        // Smoke columns: a signal campfire on hay near the top, with magma beside it.
        if (smoke) for (int k = 0; k < 2; k++) {
            int x = cx + r.nextInt(3) - 1, z = cz + r.nextInt(3) - 1;
            int top = p.ground(x, z);
            int y;
            // Climbs while the plan holds a non-air block above, capped at height + 3 over the
            // ground, so the hay replaces the top of the pile.
            for (y = top; p.has(x, y + 1, z) && !p.get(x, y + 1, z).isAir() && y < top + height + 3; y++) { }
            p.set(x, y, z, Blocks.HAY_BLOCK);
            p.set(x, y + 1, z, Blocks.CAMPFIRE.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.CampfireBlock.SIGNAL_FIRE, true));
            p.set(x + 1, y, z, Blocks.MAGMA_BLOCK);
        }
    }

    // ── the shacks ──────────────────────────────────────────────────
    //
    // Walls patched from mixed planks, and a roof kit picked per shack so
    // neighbouring shacks look different.

    private static final Block[] PATCH = {
            Blocks.OAK_PLANKS, Blocks.SPRUCE_PLANKS, Blocks.BIRCH_PLANKS,
            Blocks.DARK_OAK_PLANKS, Blocks.JUNGLE_PLANKS, Blocks.MANGROVE_PLANKS,
            Blocks.STRIPPED_OAK_LOG, Blocks.WEATHERED_CUT_COPPER, Blocks.OAK_PLANKS,
    };

    /** Roof kits: a slab and the full block of the same material. */
    private static final Block[][] ROOF = {
            { Blocks.WEATHERED_CUT_COPPER_SLAB, Blocks.WEATHERED_CUT_COPPER },
            { Blocks.OXIDIZED_CUT_COPPER_SLAB, Blocks.OXIDIZED_CUT_COPPER },
            { Blocks.EXPOSED_CUT_COPPER_SLAB, Blocks.EXPOSED_CUT_COPPER },
            { Blocks.SPRUCE_SLAB, Blocks.SPRUCE_PLANKS },
            { Blocks.OAK_SLAB, Blocks.OAK_PLANKS },
            { Blocks.DARK_OAK_SLAB, Blocks.DARK_OAK_PLANKS },
    };

    /** One shack on stilts: patched walls, a door with steps down, a roof,
        and a few things inside and out. */
    private static void shack(BlockPlan p, Random r, int x0, int z0, int w, int d) {
        // x1 and z1 are inclusive, unlike the ends kept in placed.
        int x1 = x0 + w - 1, z1 = z0 + d - 1;
        int floor = Integer.MIN_VALUE, low = Integer.MAX_VALUE;
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            floor = Math.max(floor, topAt(p, x, z));
            low = Math.min(low, topAt(p, x, z));
        }
        floor++;

        // Raise the floor two or three blocks, but no more than six above the
        // lowest ground under the footprint.
        floor = Math.max(floor + 2, Math.min(floor + 2 + r.nextInt(2), low + 6));
        // The outer max keeps at least two blocks of lift, so the six-block cap can only trim the
        // optional third. Example: ground tops 10 and 11 give floor 12, raised to 14 or 15. Walls
        // stand three high below roofLow.
        int roofLow = floor + 3;

        Direction door = Direction.from2DDataValue(r.nextInt(4));
        // Heights are cached before the floor planks go in, since topAt would count them.
        int[][] under = new int[w][d];
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            under[x - x0][z - z0] = topAt(p, x, z);
        }

        // The floor: planks, held up by log posts at the corners and fences
        // at every other block along the edges; the rest of the underside
        // is left open.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            p.set(x, floor - 1, z, r.nextInt(4) == 0 ? Blocks.SPRUCE_PLANKS : Blocks.OAK_PLANKS);
            boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
            // Edge posts go on every other block counted from x0 and z0.
            boolean edge = ((x == x0 || x == x1) && (z - z0) % 2 == 0)
                    || ((z == z0 || z == z1) && (x - x0) % 2 == 0);
            int g = under[x - x0][z - z0];
            // Below the floor, only columns the plan has not filled are set to air.
            for (int y = floor - 2; y > g; y--) {
                if (corner) p.set(x, y, z, Blocks.STRIPPED_SPRUCE_LOG);
                else if (edge) p.set(x, y, z, Blocks.OAK_FENCE);
                else if (!p.has(x, y, z)) p.set(x, y, z, Blocks.AIR);
            }
            // Walls on all four sides, air inside.
            boolean wall = x == x0 || x == x1 || z == z0 || z == z1;
            for (int y = floor; y < roofLow; y++) {
                if (wall) {
                    Block b = corner ? Blocks.STRIPPED_SPRUCE_LOG
                            : PATCH[r.nextInt(PATCH.length)];
                    p.set(x, y, z, b);
                } else {
                    p.set(x, y, z, Blocks.AIR);
                }
            }
        }

        // The doorway, and stairs down from it to the ground.
        int mx = (x0 + x1) / 2, mz = (z0 + z1) / 2;
        int dx = door == Direction.EAST ? x1 : door == Direction.WEST ? x0 : mx;
        int dz = door == Direction.SOUTH ? z1 : door == Direction.NORTH ? z0 : mz;
        p.set(dx, floor, dz, Blocks.AIR); p.set(dx, floor + 1, dz, Blocks.AIR);
        // One stair per block outward, each one lower, up to 16. It stops where the ground reaches
        // the step. Each stair faces back toward the shack, with fence down to the ground.
        for (int i = 1; i <= 16; i++) {
            int sx = dx + door.getStepX() * i, sz = dz + door.getStepZ() * i;
            int y = floor - 1 - i, g = topAt(p, sx, sz);
            if (g >= y) break;
            p.set(sx, y, sz, BlockPlan.stairs(Blocks.SPRUCE_STAIRS, door.getOpposite()));
            p.air(sx, y + 1, sz, sx, y + 3, sz);
            for (int k = y - 1; k > g; k--) p.set(sx, k, sz, Blocks.OAK_FENCE);
        }
        // One doorway in three gets a door; the rest get an open trapdoor in the upper block.
        if (r.nextInt(3) == 0) {
            p.door(dx, floor, dz, r.nextBoolean() ? Blocks.OAK_DOOR : Blocks.SPRUCE_DOOR,
                    door.getOpposite());
        } else {
            p.set(dx, floor + 1, dz, BlockPlan.facing(Blocks.SPRUCE_TRAPDOOR, door)
                    .setValue(net.minecraft.world.level.block.TrapDoorBlock.OPEN, true)
                    .setValue(net.minecraft.world.level.block.TrapDoorBlock.HALF, net.minecraft.world.level.block.state.properties.Half.TOP));
        }

        // Up to two windows: bars or a plain hole.
        for (int k = 0; k < 2; k++) {
            Direction side = Direction.from2DDataValue(r.nextInt(4));
            if (side == door) continue;
            // A non-corner column of that wall is used; max(1, …) keeps nextInt above zero. A
            // repeated side or the door side leaves fewer than two windows.
            int wx = side == Direction.EAST ? x1 : side == Direction.WEST ? x0
                    : x0 + 1 + r.nextInt(Math.max(1, w - 2));
            int wz = side == Direction.SOUTH ? z1 : side == Direction.NORTH ? z0
                    : z0 + 1 + r.nextInt(Math.max(1, d - 2));
            p.set(wx, floor + 1, wz, r.nextBoolean() ? Blocks.IRON_BARS.defaultBlockState()
                    : Blocks.AIR.defaultBlockState());
        }

        // The roof: full blocks over the back half, bottom slabs over the
        // front, an odd sheet from another kit, and one block of overhang.
        Block[] roof = ROOF[r.nextInt(ROOF.length)];
        for (int x = x0 - 1; x <= x1 + 1; x++) for (int z = z0 - 1; z <= z1 + 1; z++) {
            // Back is always the north half. Example: d = 5 gives full blocks on z0..z0 + 2 and
            // slabs south of that.
            boolean back = z <= z0 + (d - 1) / 2;
            // One in twelve roof blocks draws from any kit, which may be the same one.
            Block[] sheet = r.nextInt(12) == 0 ? ROOF[r.nextInt(ROOF.length)] : roof;
            p.set(x, roofLow, z, back ? sheet[1].defaultBlockState()
                    : sheet[0].defaultBlockState()
                            .setValue(net.minecraft.world.level.block.SlabBlock.TYPE,
                                    net.minecraft.world.level.block.state.properties.SlabType.BOTTOM));
        }

        // Inside: a wool bedding block, and a barrel in larger shacks.
        p.set(x0 + 1, floor, z0 + 1, r.nextBoolean() ? Blocks.BROWN_WOOL : Blocks.GRAY_WOOL);
        // A barrel goes in only when the shack is at least 5 by 4.
        if (w > 4 && d > 3) p.set(x1 - 1, floor, z1 - 1, Blocks.BARREL.defaultBlockState()
                .setValue(net.minecraft.world.level.block.BarrelBlock.FACING, Direction.UP));

        // A hanging lantern under the roof.
        p.set(mx, roofLow - 1, mz, Blocks.LANTERN.defaultBlockState()
                .setValue(net.minecraft.world.level.block.LanternBlock.HANGING, true));

        // ...and outside: a campfire with a cauldron, or a barrel.
        int ox = dx + door.getStepX() * 2 + door.getClockWise().getStepX() * 2;
        // Two out from the door and two to its clockwise side. The chances are 1 in 3 campfire
        // with cauldron, 1 in 3 barrel, and 1 in 3 nothing.
        int oz = dz + door.getStepZ() * 2 + door.getClockWise().getStepZ() * 2;
        int g = topAt(p, ox, oz) + 1;
        if (r.nextInt(3) == 0) {
            p.set(ox, g, oz, Blocks.CAMPFIRE.defaultBlockState());
            p.set(ox + door.getClockWise().getStepX(), g, oz + door.getClockWise().getStepZ(),
                    Blocks.CAULDRON);
        } else if (r.nextBoolean()) {
            p.set(ox, g, oz, Blocks.BARREL.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.BarrelBlock.FACING, Direction.UP));
        }
    }

    /** The highest solid block within 24 blocks above the ground at a column. */
    private static int topAt(BlockPlan p, int x, int z) {
        // Returns the ground when nothing solid is found. Gaps are ignored, and positions with no
        // planned state are skipped.
        int g = p.ground(x, z), y = g;
        for (int k = g + 1; k <= g + 24; k++) {
            net.minecraft.world.level.block.state.BlockState s = p.get(x, k, z);
            if (s != null && !s.isAir() && s.isSolid()) y = k;
        }
        return y;
    }
}
