// Stand-in for net.minecraft.world.inventory.ChestMenu of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A chest-like window: rows of nine container slots above the player's inventory. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public static ChestMenu oneRow(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x1, id, inventory, 1);
    }

    public static ChestMenu twoRows(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x2, id, inventory, 2);
    }

    public static ChestMenu threeRows(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x3, id, inventory, 3);
    }

    public static ChestMenu fourRows(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x4, id, inventory, 4);
    }

    public static ChestMenu fiveRows(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x5, id, inventory, 5);
    }

    public static ChestMenu sixRows(int id, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x6, id, inventory, 6);
    }

    public static ChestMenu threeRows(int id, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x3, id, inventory, container, 3);
    }

    public static ChestMenu sixRows(int id, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x6, id, inventory, container, 6);
    }

    private ChestMenu(MenuType<?> type, int id, Inventory inventory, int rows) {
        this(type, id, inventory, new SimpleContainer(9 * rows), rows);
    }

    public ChestMenu(MenuType<?> type, int id, Inventory inventory, Container container, int rows) {
        super(type, id);
        checkContainerSize(container, rows * 9);
        this.container = container;
        this.containerRows = rows;
        container.startOpen(inventory.player);
        int offset = (rows - 4) * 18;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + offset));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 161 + offset));
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    /** The container's slots go to the inventory (from the end); the inventory's go to the container. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        int size = containerRows * 9;
        if (index < size) {
            if (!moveItemStackTo(stack, size, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, size, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }

    public Container getContainer() {
        return container;
    }

    public int getRowCount() {
        return containerRows;
    }
}
