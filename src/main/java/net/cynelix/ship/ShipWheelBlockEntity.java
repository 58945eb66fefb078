package net.cynelix.ship;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity of a ship's wheel: who claimed the ship, and the flag its sails fly.
 *
 * Both travel with the ship when it sets sail, inside the structure's tag at the wheel's own
 * position (see {@link ShipProtection#ownerOf}).
 */
public class ShipWheelBlockEntity extends BlockEntity {
    /** The player who placed the wheel, or null for an unclaimed ship. */
    @Nullable
    public UUID owner;
    /** The owner's flag key, "c:" plus a crew id or "p:" plus a player id, or "" for none. */
    public String flag = "";

    public ShipWheelBlockEntity(BlockPos pos, BlockState state) {
        super(ModShips.WHEEL_ENTITY.get(), pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("Owner", owner);
        // An empty flag writes no key; getString reads a missing key back as "".
        if (!flag.isEmpty()) tag.putString("Flag", flag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        flag = tag.getString("Flag");
    }
}
