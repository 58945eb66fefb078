/*
 * Keeps a crate's 18 stacks in one list that BaseContainerBlockEntity reads and replaces through
 * getItems and setItems, shows them in a two-row chest menu, and writes them to and reads them
 * from the block's tag through ContainerHelper.
 */
package net.cynelix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The crate's 18 slots (two rows of nine), saved as "Items" like every container, which is also
 * how ShipCargo reads a crate carried on a ship.
 */
public class CrateBlockEntity extends BaseContainerBlockEntity {

    /**
     * One count for the list, the container size and the menu: 18 is 9 columns by 2 rows, so
     * changing it means changing the menu type and row count too.
     */
    public static final int SIZE = 18;

    /**
     * Slots hold ItemStack.EMPTY rather than null; the whole list is swapped on load and by
     * setItems.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    public CrateBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from the registered ModBlocks.CRATE_ENTITY, so a crate entity can only be
        // made after registration has run.
        super(ModBlocks.CRATE_ENTITY.get(), pos, state);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.onepiece.crate");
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
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // The 2 is the row count and must match GENERIC_9x2 and SIZE.
        return new ChestMenu(MenuType.GENERIC_9x2, id, inventory, this, 2);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        // The base class reads its own fields before the slots are filled.
        super.loadAdditional(tag, reg);
        // A fresh list, so slots missing from the tag load as empty.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, reg);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        // Empty slots are not written, which is why loading starts from a fresh empty list.
        ContainerHelper.saveAllItems(tag, items, reg);
    }
}
