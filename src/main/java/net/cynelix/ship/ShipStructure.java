package net.cynelix.ship;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A captured ship: every block and block entity that makes it up, relative to the
 * wheel, plus the bounding box of those positions.
 *
 * Block entities are kept apart from the block lists, keyed by position, each
 * with its own NBT.
 */
public final class ShipStructure {

    /** Positions relative to the wheel, parallel to {@link #states}. */
    public final List<BlockPos> positions = new ArrayList<>();
    public final List<BlockState> states = new ArrayList<>();

    /** Block entity NBT keyed by relative position. */
    public final Map<BlockPos, CompoundTag> blockEntities = new HashMap<>();

    /**
     * Block states keyed by packed position, so {@link #get} needs no boxed
     * {@code BlockPos} per lookup.
     */
    private final Long2ObjectOpenHashMap<BlockState> lookup = new Long2ObjectOpenHashMap<>();

    /** Bounding box of all blocks, relative to the wheel. */
    public int minX, minY, minZ, maxX, maxY, maxZ;

    private java.util.List<net.cynelix.ship.SailCloth.Sheet> sheets; // cached, reset on every add

    /**
     * Adding the same position twice keeps both list entries and counts both in size(). get()
     * returns the later state.
     */
    public void add(BlockPos rel, BlockState state, @Nullable CompoundTag blockEntity) {
        BlockPos p = rel.immutable();
        // The first block seeds the bounds. Starting from zero would wrongly pull the origin into
        // the box.
        if (positions.isEmpty()) { minX = maxX = p.getX(); minY = maxY = p.getY(); minZ = maxZ = p.getZ(); }
        positions.add(p);
        states.add(state);
        lookup.put(p.asLong(), state);
        if (blockEntity != null) blockEntities.put(p, blockEntity);
        minX = Math.min(minX, p.getX()); minY = Math.min(minY, p.getY()); minZ = Math.min(minZ, p.getZ());
        maxX = Math.max(maxX, p.getX()); maxY = Math.max(maxY, p.getY()); maxZ = Math.max(maxZ, p.getZ());
        // Any add can change which sails are rigged, so the cached sheets are dropped.
        sheets = null;
    }

    /** Every rigged sheet of canvas, flood-filled once and cached until the next add. */
    public java.util.List<net.cynelix.ship.SailCloth.Sheet> sails() {
        if (sheets == null) {
            sheets = new java.util.ArrayList<>();
            // Shared across scans, so each canvas block belongs to one sheet. Blocks of unrigged
            // sheets are marked too and not scanned again.
            java.util.Set<BlockPos> seen = new java.util.HashSet<>();
            for (int i = 0; i < positions.size(); i++) {
                BlockPos p = positions.get(i);
                if (states.get(i).getBlock() instanceof net.cynelix.ship.SailBlock && !seen.contains(p)) {
                    net.cynelix.ship.SailCloth.Sheet sheet = net.cynelix.ship.SailCloth.scan(
                            q -> get(q.getX(), q.getY(), q.getZ()), p, seen::add);
                    if (sheet.rigged()) sheets.add(sheet);
                }
            }
        }
        return sheets;
    }

    /** The speed bonus from the area of all rigged sails. */
    public double sailBonus() {
        double bonus = 0;
        for (net.cynelix.ship.SailCloth.Sheet s : sails()) bonus += SPEED_PER_AREA * s.area();
        return bonus;
    }

    /**
     * A hull with no rigged sail moves at 0.15, slower than the 0.35 base.
     */
    public static final double NO_SAIL_SPEED = 0.15;
    public static final double BASE_SPEED = 0.35;
    public static final double MAX_SPEED = 1.2;
    /** Bonus per block of rigged sail area, in percent of the base speed. */
    public static final double SPEED_PER_AREA = 0.45;

    /** The most this hull can be pushed, from its sails. */
    public double topSpeed() {
        if (sails().isEmpty()) return NO_SAIL_SPEED;
        // Example: 20 blocks of rigged sail give a 9% bonus, so 0.35 × 1.09 = 0.3815. The cap of
        // 1.2 is reached at about 540 blocks of sail.
        return Math.min(MAX_SPEED, BASE_SPEED * (1.0 + sailBonus() / 100.0));
    }

    public int size() { return positions.size(); }

    /** The state at a relative coordinate, air where there is no block. */
    public BlockState get(int x, int y, int z) {
        BlockState s = lookup.get(BlockPos.asLong(x, y, z));
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    /** Is there a block at this relative coordinate? */
    public boolean has(int x, int y, int z) {
        return lookup.containsKey(BlockPos.asLong(x, y, z));
    }

    /** Deck length (longest horizontal run). */
    public int length() { return Math.max(maxX - minX, maxZ - minZ) + 1; }
    /** Beam (shortest horizontal run). */
    public int beam() { return Math.min(maxX - minX, maxZ - minZ) + 1; }
    /** Height in blocks. */
    public int height() { return maxY - minY + 1; }

    // ── Packing relative positions into one int. ──
    // 10 bits per axis with a +512 bias covers -512..511 on each axis.
    private static int pack(BlockPos p) {
        // Values outside -512..511 wrap into that range after masking, so they load back at a
        // different position. For example, x = 512 becomes -512.
        return (((p.getX() + 512) & 1023) << 20)
            | (((p.getY() + 512) & 1023) << 10)
            | ((p.getZ() + 512) & 1023);
    }
    private static BlockPos unpack(int v) {
        // The mask after the shift strips the higher fields before the bias is removed.
        return new BlockPos(((v >> 20) & 1023) - 512, ((v >> 10) & 1023) - 512, (v & 1023) - 512);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Palette: distinct states once, instead of a full NBT copy per block.
        java.util.Map<BlockState, Integer> index = new java.util.HashMap<>();
        net.minecraft.nbt.ListTag palette = new net.minecraft.nbt.ListTag();
        int[] pos = new int[positions.size()];
        int[] ids = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            BlockState s = states.get(i);
            Integer id = index.get(s);
            if (id == null) {
                id = palette.size();
                index.put(s, id);
                // The palette index is the order in which each state is first seen. The State
                // array refers to it.
                palette.add(NbtUtils.writeBlockState(s));
            }
            pos[i] = pack(positions.get(i));
            ids[i] = id;
        }
        tag.put("Palette", palette);
        tag.putIntArray("Pos", pos);
        tag.putIntArray("State", ids);
        // Block entities: a list, each tagged with its packed position.
        net.minecraft.nbt.ListTag bes = new net.minecraft.nbt.ListTag();
        for (var e : blockEntities.entrySet()) {
            // The copy keeps ShipPos out of the live block entity tags.
            CompoundTag be = e.getValue().copy();
            be.putInt("ShipPos", pack(e.getKey()));
            bes.add(be);
        }
        tag.put("BlockEntities", bes);
        return tag;
    }

    public static ShipStructure load(CompoundTag tag, HolderGetter<Block> blocks) {
        ShipStructure s = new ShipStructure();
        // 10 is the NBT compound type. A missing or different list reads as empty.
        net.minecraft.nbt.ListTag palette = tag.getList("Palette", 10);
        java.util.List<BlockState> states = new java.util.ArrayList<>();
        for (int i = 0; i < palette.size(); i++)
            states.add(NbtUtils.readBlockState(blocks, palette.getCompound(i)));
        int[] pos = tag.getIntArray("Pos");
        int[] ids = tag.getIntArray("State");
        java.util.Map<BlockPos, CompoundTag> bes = new java.util.HashMap<>();
        net.minecraft.nbt.ListTag beList = tag.getList("BlockEntities", 10);
        for (int i = 0; i < beList.size(); i++) {
            CompoundTag be = beList.getCompound(i).copy();
            BlockPos p = unpack(be.getInt("ShipPos"));
            // ShipPos is removed so the restored block entity NBT matches what was saved.
            be.remove("ShipPos");
            bes.put(p, be);
        }
        // If the two arrays differ in length, the extra entries of the longer one are ignored.
        for (int i = 0; i < pos.length && i < ids.length; i++) {
            BlockPos p = unpack(pos[i]);
            // An id outside the palette loads as air.
            BlockState st = ids[i] < states.size() ? states.get(ids[i]) : Blocks.AIR.defaultBlockState();
            // A block entity whose position has no block in Pos is dropped.
            s.add(p, st, bes.get(p));
        }
        return s;
    }
}
