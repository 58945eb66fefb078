package net.cynelix.cannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Contenuto della cassa: una fila di nove slot di palle di cannone, salvata come "Items" e
 * sincronizzata al client per il mucchio disegnato sopra.
 */
public class CannonballCrateBlockEntity extends BaseContainerBlockEntity {
    /** Una fila da nove: fino a 144 palle. */
    private static final int SLOTS = 9;

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    public CannonballCrateBlockEntity(BlockPos pos, BlockState state) {
        super(Cannons.CRATE_ENTITY.get(), pos, state);
    }

    /** Toglie una palla dal primo slot che ne ha; false se la cassa è vuota. */
    public boolean takeOne() {
        for (ItemStack stack : items) {
            if (stack.is(Cannons.CANNONBALL.get())) {
                stack.shrink(1);
                setChanged();
                return true;
            }
        }
        return false;
    }

    /** Quante palle disegnare, al massimo {@code max}. */
    public int ballsShown(int max) {
        int balls = 0;
        for (ItemStack stack : items) {
            if (stack.is(Cannons.CANNONBALL.get())) {
                balls += stack.getCount();
            }
        }
        return Math.min(balls, max);
    }

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    /** Only cannonballs go in, for hoppers as for any other inserter that asks. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return stack.is(Cannons.CANNONBALL.get());
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.onepiece.cannonball_crate");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x1, id, inventory, this, 1);
    }

    /**
     * Every change also goes to clients, whose renderer counts the balls.
     */
    @Override
    public void setChanged() {
        super.setChanged();
        if (level != null && !level.isClientSide) {
            // Flag 2 sends the new state to clients, as in CannonBlockEntity.fired.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list, so slots missing from the tag load as empty.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state so clients can count the balls on chunk load.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
