package net.cynelix.block;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The forge window: the two inputs side by side with the fuel below them, the output to the
 * right, then the player's inventory. The four numbers are ForgeBlockEntity's progress, work
 * time, burn and full burn.
 */
public class ForgeMenu extends AbstractContainerMenu {
    /** Menu slots 0-3 are the forge's; the player's 36 follow. */
    private static final int FORGE_SLOTS = 4;

    private final Container forge;
    private final ContainerData data;

    /** Client side: empty slots and numbers, filled by syncing. */
    public ForgeMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(FORGE_SLOTS), new SimpleContainerData(4));
    }

    public ForgeMenu(int id, Inventory inventory, Container forge, ContainerData data) {
        super(ModBlocks.FORGE_MENU.get(), id);
        checkContainerSize(forge, FORGE_SLOTS);
        checkContainerDataCount(data, 4);
        this.forge = forge;
        this.data = data;
        // Where ForgeScreen draws them: inputs either side of the plus mark, fuel under the flame,
        // output in the large socket.
        addSlot(new Slot(forge, ForgeBlockEntity.FIRST, 35, 17));
        addSlot(new Slot(forge, ForgeBlockEntity.SECOND, 65, 17));
        addSlot(new Slot(forge, ForgeBlockEntity.FUEL, 50, 53) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return ForgeBlockEntity.isFuel(stack);
            }
        });
        addSlot(new Slot(forge, ForgeBlockEntity.OUT, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addDataSlots(data);
    }

    /** How far the burning fuel has to go, 1 just lit to 0 burnt out. */
    public float heat() {
        int full = data.get(3);
        return full <= 0 ? 0F : Math.min(1F, data.get(2) / (float) full);
    }

    /** How far the current piece is, 0 to 1. */
    public float progress() {
        int time = data.get(1);
        return time <= 0 ? 0F : Math.min(1F, data.get(0) / (float) time);
    }

    /**
     * The forge's slots go to the inventory; from the inventory, fuel goes to the fuel slot and
     * anything else to the inputs.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        if (index < FORGE_SLOTS) {
            if (!moveItemStackTo(stack, FORGE_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (ForgeBlockEntity.isFuel(stack)) {
            if (!moveItemStackTo(stack, ForgeBlockEntity.FUEL, ForgeBlockEntity.FUEL + 1, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, ForgeBlockEntity.FIRST, ForgeBlockEntity.SECOND + 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return forge.stillValid(player);
    }
}
