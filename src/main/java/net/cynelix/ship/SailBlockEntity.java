package net.cynelix.ship;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity of a sail: holds the flag it shows and a few cached
 * values about its sheet.
 *
 * Whether the sheet is formed is not kept here but in the block's own
 * {@link SailBlock#FORMED} state.
 */
public class SailBlockEntity extends BlockEntity {
    /** The sheet this block belongs to, as last scanned, or null. */
    @Nullable
    public SailCloth.Sheet sheet;
    /** The game time {@link #sheet} was read at. */
    public long scanned = Long.MIN_VALUE;
    /** The sides this sail is lashed to posts on, as {@link SailCloth#LEFT}… bits. */
    public int lashings;
    /** The flag it shows, or "" for none. */
    public String flag = "";

    public SailBlockEntity(BlockPos pos, BlockState state) {
        super(ModShips.SAIL_ENTITY.get(), pos, state);
    }

    public void setFlag(String flag) {
        // Assigning the same flag again does nothing. settle can therefore set it on every member
        // without marking each one changed or resending it.
        if (flag.equals(this.flag)) return;
        this.flag = flag;
        setChanged();
        if (level instanceof ServerLevel server) {
            ShipFlags.resend(server, worldPosition);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty flag writes no key, and loadAdditional reads a missing key back through
        // getString as "".
        if (!flag.isEmpty()) tag.putString("Flag", flag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        flag = tag.getString("Flag");
        // The sheet is not saved.
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full save data, so clients get the flag on chunk load and with
        // each update packet.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
