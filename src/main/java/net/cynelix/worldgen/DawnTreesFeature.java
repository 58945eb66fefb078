/*
 * Generates trees and bushes around the island described by DawnIsland, one chunk at a time. place
 * runs grid twice, once for trees and once for bushes. grid hashes each cell to one candidate spot
 * and handles only spots inside the current chunk, so a spot is built by the chunk that contains
 * it. It then filters by a density roll, the island's tree rules, nearby builds, height, slope and
 * soil. Tree first gathers wood, leaves and extras into maps, then checks that the footprint fits,
 * and place writes them in that order. Island-local coordinates mirror x (lx = cx - x) but not z
 * (lz = z - cz).
 */
package net.cynelix.worldgen;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Trees and bushes of Dawn Island. Two hashed grids pick one candidate spot per cell:
 * a 9-block grid for trees (denser in the forest and near the village) and a 6-block
 * grid for bushes. All deterministic from the cell coordinates.
 */
public class DawnTreesFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Crown and root radii passed to treesAllowed; the crown radius also sets the build clearance,
     * ceil(crown)+1, so 8 for GIANT and 4 for BUSH.
     */
    private enum Kind {
        GIANT(7.0, 5.0), LARGE(6.0, 4.0), MEDIUM(4.0, 3.0), BUSH(3.0, 2.0);

        final double crown;
        final double roots;

        Kind(double crown, double roots) {
            this.crown = crown;
            this.roots = roots;
        }
    }

    // Grid cell sizes for trees and bushes.
    private static final int TREE_CELL = 9;
    private static final int BUSH_CELL = 6;

    public DawnTreesFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        DawnIsland dawn = DawnIsland.forLevel(level.getLevel());
        if (dawn == null) {
            return false;
        }
        ChunkPos chunk = new ChunkPos(ctx.origin());
        // Chunks whose middle block is not near the island get nothing.
        if (!dawn.near(chunk.getMiddleBlockX(), chunk.getMiddleBlockZ())) {
            return false;
        }
        boolean placed = false;
        // Different salts give the tree and bush grids unrelated hashes for the same cell index.
        placed |= grid(level, dawn, chunk, TREE_CELL, 0x7EE5L, false);
        placed |= grid(level, dawn, chunk, BUSH_CELL, 0xB054L, true);
        return placed;
    }

    /**
     * Walks every grid cell that overlaps the chunk in the island's local frame. Because x is
     * mirrored, the chunk's max block x gives the smallest lx. Example: cx=100 with chunk x
     * 96..111 gives lx -11..4, so with cell 9 gx runs from floorDiv(-11,9)=-2 to floorDiv(4,9)=0.
     */
    private boolean grid(WorldGenLevel level, DawnIsland d, ChunkPos c, int cell, long salt, boolean bushes) {
        boolean placed = false;
        int lx0 = d.cx - c.getMaxBlockX();
        int lx1 = d.cx - c.getMinBlockX();
        int lz0 = c.getMinBlockZ() - d.cz;
        int lz1 = c.getMaxBlockZ() - d.cz;
        for (int gx = Math.floorDiv(lx0, cell), gx1 = Math.floorDiv(lx1, cell); gx <= gx1; gx++) {
            for (int gz = Math.floorDiv(lz0, cell), gz1 = Math.floorDiv(lz1, cell); gz <= gz1; gz++) {
                // The hash depends only on cell index and salt, so neighbouring chunks compute the
                // same spot for a shared cell. The same hash also seeds the tree's Random.
                long h = DawnIsland.mix(gx * 0x9E3779B97F4A7C15L ^ gz * 0xC2B2AE3D27D4EB4FL ^ salt);
                int x = d.cx - (gx * cell + Math.floorMod(h, cell));
                int z = d.cz + gz * cell + Math.floorMod(h >>> 20, cell);
                // x>>4 is floorDiv by 16, the chunk coordinate; cells reaching past this chunk
                // place their spot only from their own chunk.
                if ((x >> 4) != c.x || (z >> 4) != c.z) {
                    continue;
                }
                boolean forest = d.inForest(x, z);
                boolean village = !forest && d.nearFoosha(x, z);
                // roll uses 16 bits and pick uses 12 bits of the hash, both scaled to 0..1.
                double roll = ((h >>> 40) & 0xFFFF) / 65535.0;
                double pick = ((h >>> 8) & 0xFFF) / 4095.0;
                Kind kind;
                if (bushes) {
                    // A bush grows when roll is at or under the threshold: about 35% of cells in
                    // the forest and 50% elsewhere.
                    if (roll > (forest ? 0.35 : 0.50)) {
                        continue;
                    }
                    kind = Kind.BUSH;
                } else {
                    // Outside the forest a smaller share of cells still grows a tree.
                    if (roll > (forest ? 0.90 : village ? 0.75 : 0.62)) {
                        continue;
                    }
                    // Forest trees are 22% giant, 48% large and 30% medium. Village trees are 30%
                    // large and 70% medium. Other trees are 45% large and 55% medium.
                    kind = forest
                            ? (pick < 0.22 ? Kind.GIANT : pick < 0.70 ? Kind.LARGE : Kind.MEDIUM)
                            : village
                                    ? (pick < 0.30 ? Kind.LARGE : Kind.MEDIUM)
                                    : (pick < 0.45 ? Kind.LARGE : Kind.MEDIUM);
                }
                if (!d.treesAllowed(x, z, kind.crown, kind.roots)
                        || !DawnIslandFeature.clearOfBuilds(d, x, z, (int) Math.ceil(kind.crown) + 1)) {
                    continue;
                }
                int lx = d.cx - x;
                int lz = z - d.cz;
                // Ground height comes from the island's terrain function in local coordinates, not
                // from the level.
                int gy = d.groundY(lx, lz);
                if (gy < 64) {
                    continue;
                }
                // Skip steep sites; giants need flatter ground.
                int steep = kind == Kind.GIANT ? 3 : 4;
                // Compares ground two blocks away on each side. With gy=70, a giant is rejected if
                // any neighbour is 74 or 66 (difference 4 > 3), while other kinds still accept
                // that.
                if (Math.abs(d.groundY(lx + 2, lz) - gy) > steep
                        || Math.abs(d.groundY(lx - 2, lz) - gy) > steep
                        || Math.abs(d.groundY(lx, lz + 2) - gy) > steep
                        || Math.abs(d.groundY(lx, lz - 2) - gy) > steep) {
                    continue;
                }
                // Only grow on soil.
                if (!level.getBlockState(new BlockPos(x, gy, z)).is(BlockTags.DIRT)) {
                    continue;
                }
                // Seeding with the cell hash makes the tree's shape repeat for the same cell on
                // every run.
                Tree tree = new Tree(level, d, new Random(h));
                switch (kind) {
                    // gy+1 is the first block above the soil; trunks sink one block back down into
                    // it.
                    case GIANT -> tree.giant(x, gy + 1, z);
                    case LARGE -> tree.broadleaf(x, gy + 1, z, true);
                    case MEDIUM -> tree.broadleaf(x, gy + 1, z, false);
                    case BUSH -> tree.bush(x, gy + 1, z);
                }
                // The whole planned footprint is checked before anything is written, so a rejected
                // tree leaves no partial blocks.
                if (DawnIslandFeature.treeFits(d, tree.columns())) {
                    placed |= tree.place();
                }
            }
        }
        return placed;
    }

    /**
     * Collects one tree's blocks first, then writes them: wood, then leaves with their
     * distance from the wood, then the extras (roots, vines, floor dressing).
     */
    private static final class Tree {
        private final WorldGenLevel level;
        private final DawnIsland d;
        private final Random r;
        /**
         * Insertion-ordered, so wood is written in build order; a later put at the same position
         * replaces the earlier state.
         */
        private final Map<BlockPos, BlockState> wood = new LinkedHashMap<>();
        /**
         * Filled with putIfAbsent, so the first blob to claim a position keeps its leaf block.
         */
        private final Map<BlockPos, Block> leaves = new HashMap<>();
        private final Map<BlockPos, BlockState> extras = new LinkedHashMap<>();
        /**
         * Defaults, which each shape method may replace before building; accent is the per-leaf
         * chance of azalea leaves in blob.
         */
        private Block log = Blocks.OAK_LOG;
        private Block leaf = Blocks.OAK_LEAVES;
        private Block leaf2 = Blocks.DARK_OAK_LEAVES;
        private double accent = 0.06;

        Tree(WorldGenLevel level, DawnIsland d, Random r) {
            this.level = level;
            this.d = d;
            this.r = r;
        }

        /**
         * Converts world x/z to the mirrored local frame before asking the island for ground
         * height.
         */
        private int ground(int x, int z) {
            return d.groundY(d.cx - x, z - d.cz);
        }

        /**
         * A 2x2 jungle trunk with spreading limbs, a layered crown, vines and a littered floor.
         */
        void giant(int x, int y, int z) {
            log = Blocks.JUNGLE_LOG;
            leaf = Blocks.JUNGLE_LEAVES;
            leaf2 = Blocks.OAK_LEAVES;
            accent = 0.03;
            // Height is 15..20; the inner loop leaves the (+1,+1) column one block shorter,
            // notching the trunk top.
            int height = 15 + r.nextInt(6);
            for (int dx = 0; dx <= 1; dx++) {
                for (int dz = 0; dz <= 1; dz++) {
                    sink(x + dx, y, z + dz);
                    for (int k = 0; k < height - (dx + dz == 2 ? 1 : 0); k++) {
                        put(x + dx, y + k, z + dz, log, Direction.Axis.Y);
                    }
                }
            }
            // Four to six limbs, evenly spaced from a random start angle, each jittered by up to
            // 0.3 radians.
            int limbs = 4 + r.nextInt(3);
            double start = r.nextDouble() * Math.PI * 2;
            for (int i = 0; i < limbs; i++) {
                double a = start + i * Math.PI * 2 / limbs + (r.nextDouble() - 0.5) * 0.6;
                // Limbs leave at 55% to 85% of the trunk height, from whichever trunk column faces
                // their direction.
                int from = (int) (height * (0.55 + r.nextDouble() * 0.3));
                int len = 4 + r.nextInt(4);
                int rise = 2 + r.nextInt(3);
                int ox = x + (Math.cos(a) > 0 ? 1 : 0);
                int oz = z + (Math.sin(a) > 0 ? 1 : 0);
                int ex = ox + (int) Math.round(Math.cos(a) * len);
                int ez = oz + (int) Math.round(Math.sin(a) * len);
                int top = line(ox, y + from, oz, ex, y + from + rise, ez, log);
                blob(ex, top + 1, ez, 3.2 + r.nextDouble() * 1.4, 2.0 + r.nextDouble() * 0.6, 3.2 + r.nextDouble() * 1.4);
            }
            // The main crown sits above the 2x2 trunk's centre; a flatter blob three blocks lower
            // fills in under it.
            blob(x + 0.5, y + height + 1, z + 0.5, 5.0 + r.nextDouble(), 3.0, 5.0 + r.nextDouble());
            blob(x + 0.5, y + height - 2, z + 0.5, 4.0, 2.0, 4.0);
            // vines and floor run last because they read the finished wood and leaf maps to avoid
            // the tree's own blocks.
            vines();
            floor(x, z, 5);
        }

        void broadleaf(int x, int y, int z, boolean large) {
            // Three in ten trees use dark oak, with the two leaf blocks swapped so the accent
            // stays the other kind.
            boolean dark = r.nextInt(10) < 3;
            log = dark ? Blocks.DARK_OAK_LOG : Blocks.OAK_LOG;
            leaf = dark ? Blocks.DARK_OAK_LEAVES : Blocks.OAK_LEAVES;
            leaf2 = dark ? Blocks.OAK_LEAVES : Blocks.DARK_OAK_LEAVES;
            boolean thick = large && r.nextInt(10) < 3; // a 2x2 trunk every few trees
            // Large trees are 7..10 tall and medium trees 4..6. w=1 makes a 2x2 trunk, and the
            // blobs shift by w*0.5 to stay centred on it.
            int height = large ? 7 + r.nextInt(4) : 4 + r.nextInt(3);
            int w = thick ? 1 : 0;
            for (int dx = 0; dx <= w; dx++) {
                for (int dz = 0; dz <= w; dz++) {
                    sink(x + dx, y, z + dz);
                    for (int k = 0; k < height; k++) {
                        put(x + dx, y + k, z + dz, log, Direction.Axis.Y);
                    }
                }
            }
            int limbs = large ? 3 + r.nextInt(2) : 2;
            double la = r.nextDouble() * Math.PI * 2;
            for (int i = 0; i < limbs; i++) {
                double a = la + i * Math.PI * 2 / limbs + (r.nextDouble() - 0.5) * 0.8;
                // Large trees branch 3 or 4 blocks below the top; medium trees always branch 2
                // below, with limbs of length 2.
                int from = large ? height - 3 - r.nextInt(2) : height - 2;
                int len = large ? 3 + r.nextInt(3) : 2;
                int rise = large ? 2 + r.nextInt(2) : 1 + r.nextInt(2);
                int ox = x + (thick && Math.cos(a) > 0 ? 1 : 0);
                int oz = z + (thick && Math.sin(a) > 0 ? 1 : 0);
                int ex = ox + (int) Math.round(Math.cos(a) * len);
                int ez = oz + (int) Math.round(Math.sin(a) * len);
                int top = line(ox, y + from, oz, ex, y + from + rise, ez, log);
                double s = large ? 2.6 + r.nextDouble() * 0.9 : 2.2 + r.nextDouble() * 0.6;
                blob(ex, top + 1, ez, s, s * 0.72, s);
            }
            double c = large ? 3.4 + r.nextDouble() * 0.8 : 3.0 + r.nextDouble() * 0.6;
            blob(x + w * 0.5, y + height + (large ? 1 : 0), z + w * 0.5, c, c * 0.75, c);
            if (large) {
                floor(x, z, 3);
            }
        }

        /** Either a lone azalea plant or a small leaf clump around a single log. */
        void bush(int x, int y, int z) {
            // One in six bushes is a single azalea plant (a third of those flowering). It goes
            // into extras, so it is placed only where it can survive.
            if (r.nextInt(6) == 0) {
                extras.put(new BlockPos(x, y, z), (r.nextInt(3) == 0
                        ? Blocks.FLOWERING_AZALEA : Blocks.AZALEA).defaultBlockState());
                return;
            }
            boolean azalea = r.nextInt(3) == 0;
            leaf = azalea ? Blocks.AZALEA_LEAVES : Blocks.OAK_LEAVES;
            leaf2 = azalea ? Blocks.FLOWERING_AZALEA_LEAVES : Blocks.DARK_OAK_LEAVES;
            accent = 0.0;
            // The bush log is always oak and is not sunk, so it sits directly on the soil.
            put(x, y, z, Blocks.OAK_LOG, Direction.Axis.Y);
            double s = 1.4 + r.nextDouble() * 1.4;
            blob(x, y + 0.3, z, s, s * 0.7 + 0.3, s * (0.8 + r.nextDouble() * 0.4));
            // s ranges 1.4..2.8, so only the upper part of that range adds the second tuft, offset
            // 1.5 blocks in a random horizontal direction.
            if (s > 2.2) { // a second tuft for larger bushes
                Direction dir = Direction.from2DDataValue(r.nextInt(4));
                blob(x + dir.getStepX() * 1.5, y, z + dir.getStepZ() * 1.5, s * 0.7, s * 0.55, s * 0.7);
            }
        }

        /**
         * Sets the axis only on blocks that have one, so non-pillar blocks keep their default
         * state.
         */
        private void put(int x, int y, int z, Block block, Direction.Axis axis) {
            BlockState s = block.defaultBlockState();
            if (s.hasProperty(RotatedPillarBlock.AXIS)) {
                s = s.setValue(RotatedPillarBlock.AXIS, axis);
            }
            wood.put(new BlockPos(x, y, z), s);
        }

        /** Sinks the trunk one block into the ground, with rooted dirt beneath it. */
        private void sink(int x, int y, int z) {
            // With y = gy+1, the log replaces the surface soil block and rooted dirt goes one
            // block below it.
            put(x, y - 1, z, log, Direction.Axis.Y);
            extras.put(new BlockPos(x, y - 2, z), Blocks.ROOTED_DIRT.defaultBlockState());
        }

        /**
         * Steps a branch from start to end, its rise capped to the horizontal reach minus
         * one (at least one). Returns the branch's end y so a canopy blob can sit on its tip.
         */
        private int line(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
            int dx = x1 - x0;
            int dz = z1 - z0;
            // The rise is capped at max(1, horizontal reach - 1). Example: dx=4, dz=1 and a
            // requested rise of 4 give max(1, 4-1)=3, so y1 = y0+3.
            y1 = y0 + Math.min(y1 - y0, Math.max(1, Math.max(Math.abs(dx), Math.abs(dz)) - 1));
            int dy = y1 - y0;
            // Branch logs lie along the branch's dominant horizontal axis.
            Direction.Axis axis = Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
            int x = x0;
            int y = y0;
            int z = z0;
            put(x, y, z, block, axis);
            int guard = 64;
            // Each step moves on one axis, the one with the largest remaining fraction of its
            // span, with ties going to x then y. Steps are face-adjacent, so the logs connect; the
            // guard caps the walk at 64 steps.
            while ((x != x1 || y != y1 || z != z1) && guard-- > 0) {
                double ex = dx == 0 ? 0 : (double) Math.abs(x1 - x) / Math.abs(dx);
                double ey = dy == 0 ? 0 : (double) Math.abs(y1 - y) / Math.abs(dy);
                double ez = dz == 0 ? 0 : (double) Math.abs(z1 - z) / Math.abs(dz);
                if (ex >= ey && ex >= ez) {
                    x += Integer.signum(dx);
                } else if (ey >= ez) {
                    y += Integer.signum(dy);
                } else {
                    z += Integer.signum(dz);
                }
                put(x, y, z, block, axis);
            }
            return y1;
        }

        /** An ellipsoid of foliage with ragged walls. */
        private void blob(double cx, double cy, double cz, double rx, double ry, double rz) {
            // Bounds reach one block past the radius because the jittered edge test below accepts
            // d up to 1.175.
            int ix = (int) Math.ceil(rx) + 1;
            int iy = (int) Math.ceil(ry) + 1;
            int iz = (int) Math.ceil(rz) + 1;
            for (int dx = -ix; dx <= ix; dx++) {
                for (int dy = -iy; dy <= iy; dy++) {
                    for (int dz = -iz; dz <= iz; dz++) {
                        int x = (int) Math.floor(cx) + dx;
                        int y = (int) Math.floor(cy) + dy;
                        int z = (int) Math.floor(cz) + dz;
                        double fx = (x + 0.5 - cx) / rx;
                        // Below the centre the vertical radius shrinks to 0.8, making the
                        // underside shallower than the top.
                        double fy = (y + 0.5 - cy) / (dy < 0 ? ry * 0.8 : ry);
                        double fz = (z + 0.5 - cz) / rz;
                        double d = fx * fx + fy * fy + fz * fz;
                        // The edge threshold varies randomly between 0.825 and 1.175, giving the
                        // walls their ragged outline.
                        if (d > 1.0 + (r.nextDouble() - 0.5) * 0.35) {
                            continue;
                        }
                        // Leaves in the outer shell (d > 0.75) are dropped one time in seven.
                        if (d > 0.75 && r.nextInt(7) == 0) {
                            continue;
                        }
                        // Leaves in the upper shell use leaf; in the lower half or the core (d <
                        // 0.35) leaf2 is used two times in three. The nextInt(3) draw happens only
                        // when the first test fails.
                        Block b = r.nextDouble() < accent ? Blocks.AZALEA_LEAVES
                                : dy >= 0 && !(d < 0.35) || r.nextInt(3) == 0 ? leaf : leaf2;
                        leaves.putIfAbsent(new BlockPos(x, y, z), b);
                    }
                }
            }
        }

        /** Vine curtains hanging beside the underside of the crown. */
        private void vines() {
            for (Map.Entry<BlockPos, Block> e : leaves.entrySet()) {
                BlockPos p = e.getKey();
                // Only about one in nine leaves is tried, and only those with no leaf directly
                // below them.
                if (r.nextInt(9) != 0 || leaves.containsKey(p.below())) {
                    continue;
                }
                Direction dir = Direction.from2DDataValue(r.nextInt(4));
                BlockPos v = p.relative(dir);
                if (leaves.containsKey(v) || wood.containsKey(v)) {
                    continue;
                }
                // The vine attaches on the face pointing back toward the leaf it hangs beside.
                BlockState vine = Blocks.VINE.defaultBlockState()
                        .setValue(VineBlock.getPropertyForFace(dir.getOpposite()), true);
                int len = 1 + r.nextInt(5);
                for (int k = 0; k < len; k++) { // stop at the tree's own blocks
                    BlockPos at = v.below(k);
                    if (leaves.containsKey(at) || wood.containsKey(at)) {
                        break;
                    }
                    extras.putIfAbsent(at, vine);
                }
            }
        }

        /** Scatters podzol, coarse dirt, moss carpet and ferns on the ground around the trunk. */
        private void floor(int x, int z, int radius) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Within the disc of the given radius, roughly one position in three is
                    // dressed.
                    if (dx * dx + dz * dz > radius * radius || r.nextInt(3) != 0) {
                        continue;
                    }
                    int px = x + dx;
                    int pz = z + dz;
                    int g = ground(px, pz);
                    BlockPos top = new BlockPos(px, g, pz);
                    BlockPos above = top.above();
                    if (wood.containsKey(top) || wood.containsKey(above)) {
                        continue; // leave the trunk alone
                    }
                    // Roll 0 places podzol and roll 1 coarse dirt on the ground block; roll 2
                    // places moss and roll 3 a fern above it; rolls 4 and 5 leave it bare.
                    int roll = r.nextInt(6);
                    if (roll < 2) {
                        extras.putIfAbsent(top, (roll == 0 ? Blocks.PODZOL : Blocks.COARSE_DIRT).defaultBlockState());
                    } else if (roll == 2) {
                        extras.putIfAbsent(above, Blocks.MOSS_CARPET.defaultBlockState());
                    } else if (roll == 3) {
                        extras.putIfAbsent(above, Blocks.FERN.defaultBlockState());
                    }
                }
            }
        }

        /** The x/z columns taken by this tree's wood and leaves. */
        Set<Long> columns() {
            Set<Long> c = new HashSet<>();
            for (BlockPos p : wood.keySet()) {
                // ChunkPos.asLong only packs the block x and z into one long key here.
                c.add(ChunkPos.asLong(p.getX(), p.getZ()));
            }
            for (BlockPos p : leaves.keySet()) {
                c.add(ChunkPos.asLong(p.getX(), p.getZ()));
            }
            return c;
        }

        /**
         * Returns true if any wood or leaf block was written; extras do not count. Flag 2 on
         * setBlock notifies clients.
         */
        boolean place() {
            boolean any = false;
            for (Map.Entry<BlockPos, BlockState> e : wood.entrySet()) {
                BlockPos p = e.getKey();
                // Positions the level refuses to write are skipped.
                if (!level.ensureCanWrite(p)) {
                    continue;
                }
                BlockState there = level.getBlockState(p);
                // Wood may replace air, replaceable blocks, leaves, dirt, vines and logs, which
                // lets sunk trunks replace soil and overlapping trees merge.
                if (there.isAir() || there.canBeReplaced() || there.is(BlockTags.LEAVES)
                        || there.is(BlockTags.DIRT) || there.is(Blocks.VINE) || there.is(BlockTags.LOGS)) {
                    level.setBlock(p, e.getValue(), 2);
                    any = true;
                }
            }
            // Spread through the leaf mass from the wood, one face step at a time, to give
            // each leaf its distance; leaves not reached are never placed.
            Map<BlockPos, Integer> dist = new HashMap<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            // Leaves touching any planned wood start at distance 1. The search uses the planned
            // wood, not what was actually written.
            for (BlockPos p : wood.keySet()) {
                for (Direction dir : Direction.values()) {
                    BlockPos n = p.relative(dir);
                    if (leaves.containsKey(n) && !wood.containsKey(n) && !dist.containsKey(n)) {
                        dist.put(n, 1);
                        queue.add(n);
                    }
                }
            }
            while (!queue.isEmpty()) {
                BlockPos p = queue.poll();
                int dp = dist.get(p);
                if (dp >= 6) {
                    continue; // further leaves would decay
                }
                for (Direction dir : Direction.values()) {
                    BlockPos n = p.relative(dir);
                    if (leaves.containsKey(n) && !wood.containsKey(n) && !dist.containsKey(n)) {
                        dist.put(n, dp + 1);
                        queue.add(n);
                    }
                }
            }
            for (Map.Entry<BlockPos, Integer> e : dist.entrySet()) {
                BlockPos p = e.getKey();
                if (!level.ensureCanWrite(p)) {
                    continue;
                }
                BlockState there = level.getBlockState(p);
                // Unlike wood, leaves never replace solid blocks or water, and PERSISTENT false
                // lets them behave as natural leaves with the computed distance.
                if (there.isAir() || (there.canBeReplaced() && !there.is(Blocks.WATER))) {
                    level.setBlock(p, leaves.get(p).defaultBlockState()
                            .setValue(LeavesBlock.DISTANCE, e.getValue())
                            .setValue(LeavesBlock.PERSISTENT, false), 2);
                    any = true;
                }
            }
            for (Map.Entry<BlockPos, BlockState> e : extras.entrySet()) {
                BlockPos p = e.getKey();
                // Extras never overwrite a position the tree's own wood occupies.
                if (!level.ensureCanWrite(p) || wood.containsKey(p)) {
                    continue;
                }
                BlockState there = level.getBlockState(p);
                BlockState want = e.getValue();
                // Ground blocks replace only dirt; everything else needs open space where it can survive.
                boolean dirtLayer = want.is(Blocks.ROOTED_DIRT) || want.is(Blocks.PODZOL)
                        || want.is(Blocks.COARSE_DIRT);
                boolean fits = dirtLayer
                        ? there.is(BlockTags.DIRT) && !there.is(BlockTags.LOGS)
                        : there.isAir() || (there.canBeReplaced() && !there.is(Blocks.WATER));
                // Extras are written after wood and leaves, so canSurvive sees the finished tree,
                // which vines and plants depend on. Ground blocks skip that check and only need
                // dirt that is not a log.
                if (fits && (dirtLayer || want.canSurvive(level, p))) {
                    level.setBlock(p, want, 2);
                }
            }
            return any;
        }
    }
}
