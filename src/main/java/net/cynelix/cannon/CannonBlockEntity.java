/*
 * Holds a cannon's reload window as two game-time ticks, firedAt and readyAt, and turns them into
 * a load fraction from 0 to 1. The server sets both through fired when a shot goes off. That call
 * marks the entity dirty and pushes a block update. getUpdateTag and getUpdatePacket send the same
 * saved fields to the client, so loaded gives the same answer on both sides.
 */
package net.cynelix.cannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stato di ricarica del cannone, salvato e sincronizzato al client.
 */
public class CannonBlockEntity extends BlockEntity {
    /**
     * Half of Long.MIN_VALUE keeps the subtraction in loaded far from overflow. A fresh cannon has
     * readyAt 0, so it reads as fully loaded at any non-negative game time.
     */
    private long firedAt = Long.MIN_VALUE / 2;
    private long readyAt;

    public CannonBlockEntity(BlockPos pos, BlockState state) {
        super(Cannons.CANNON_ENTITY.get(), pos, state);
    }

    public long readyAt() {
        return readyAt;
    }

    /** 0..1 ricarica, leggibile sia server sia client a partire dal `gameTime` sincronizzato. */
    public float loaded(float gameTime) {
        if (gameTime >= readyAt) {
            return 1f;
        }
        // Linear progress over the reload window: with firedAt 100 and readyAt 190, gameTime 145
        // gives 45/90 = 0.5. Times before firedAt are clamped to 0.
        return Math.max(0f, (gameTime - firedAt) / (readyAt - firedAt));
    }

    void fired(long readyAt) {
        // firedAt is derived back from readyAt, so the window always spans Cannons.RELOAD ticks
        // and the divisor in loaded is never zero.
        this.firedAt = readyAt - Cannons.RELOAD;
        this.readyAt = readyAt;
        setChanged();
        if (level != null) {
            // Flag 2 sends the change to clients, so their copy gets the new times through
            // getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("FiredAt", firedAt);
        tag.putLong("ReadyAt", readyAt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without FiredAt falls back to the same far-past default as a new entity. A missing
        // ReadyAt reads as 0.
        this.firedAt = tag.contains("FiredAt") ? tag.getLong("FiredAt") : Long.MIN_VALUE / 2;
        this.readyAt = tag.getLong("ReadyAt");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
