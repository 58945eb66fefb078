// Stand-in for net.minecraft.world.level.block.entity.ChestBlockEntity of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A chest: 27 slots. Block event 1 carries how many players have it open; the lid opens while that is above 0
 * and swings a tenth of the way per tick (lidAnimateTick).
 */
public class ChestBlockEntity extends BaseContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    private int openCount;
    private float openness;
    private float oOpenness;

    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.CHEST, pos, state);
    }

    @Override
    public int getContainerSize() {
        return 27;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.chest");
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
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
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return ChestMenu.threeRows(containerId, inventory, this);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == 1) {
            openCount = param;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    /** A player opens it: the count goes up and the level hears block event 1 with the new count. */
    @Override
    public void startOpen(Player player) {
        if (remove || player.isSpectator()) return;
        openCount = Math.max(0, openCount) + 1;
        signalOpenCount();
    }

    @Override
    public void stopOpen(Player player) {
        if (remove || player.isSpectator()) return;
        openCount = Math.max(0, openCount - 1);
        signalOpenCount();
    }

    private void signalOpenCount() {
        if (level != null) level.blockEvent(worldPosition, getBlockState().getBlock(), 1, openCount);
    }

    public int getOpenCount() {
        return openCount;
    }

    /** Swings the lid a tenth of the way toward open (while anyone has it open) or shut. */
    public static void lidAnimateTick(Level level, BlockPos pos, BlockState state, ChestBlockEntity chest) {
        chest.oOpenness = chest.openness;
        float target = chest.openCount > 0 ? 1.0F : 0.0F;
        if (chest.openness < target) chest.openness = Math.min(target, chest.openness + 0.1F);
        else if (chest.openness > target) chest.openness = Math.max(target, chest.openness - 0.1F);
    }

    /** How far open the lid is, 0 shut to 1 open, between the last two ticks. */
    public float getOpenNess(float partialTicks) {
        return oOpenness + (openness - oOpenness) * partialTicks;
    }
}
