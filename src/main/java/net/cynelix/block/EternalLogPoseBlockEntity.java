/*
 * Holds one optional target, a dimension plus a position, and saves it under the Target NBT key.
 * It also moves the target between the block and item data components as a lodestone tracker. The
 * saved tag doubles as the client update tag and packet, so clients get the target as well.
 */
package net.cynelix.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EternalLogPoseBlockEntity extends BlockEntity {

    /**
     * Empty means no target. It stays non-null only as long as setTarget callers pass an Optional.
     */
    private Optional<GlobalPos> target = Optional.empty();

    public EternalLogPoseBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.ETERNAL_LOG_POSE_ENTITY.get(), pos, state);
    }

    public Optional<GlobalPos> target() {
        return target;
    }

    public void setTarget(Optional<GlobalPos> target) {
        this.target = target;
        // setChanged marks the data for saving but does not by itself send the new target to
        // clients.
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        // An empty target or a failed encode writes no key, so loading it back yields empty.
        target.flatMap(t -> GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, t).result())
            .ifPresent(t -> tag.put("Target", t));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        // A present but unreadable Target also yields empty, because result() drops the parse
        // error.
        target = tag.contains("Target")
            ? GlobalPos.CODEC.parse(NbtOps.INSTANCE, tag.get("Target")).result()
            : Optional.empty();
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The tracker is built with tracking off, so the target is not tied to a lodestone
        // existing there. With no target, no component is set.
        target.ifPresent(t -> components.set(DataComponents.LODESTONE_TRACKER,
            new LodestoneTracker(Optional.of(t), false)));
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        var tracker = input.get(DataComponents.LODESTONE_TRACKER);
        if (tracker != null) {
            // A tracker whose target is empty clears the stored target. If there is no tracker at
            // all, the stored target is left as it was.
            target = tracker.target();
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
        // Clients receive the same fields that are written to disk, Target included.
        return saveWithoutMetadata(reg);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
