// Stand-in for net.minecraft.world.entity.player.Inventory of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.Nameable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A player's stacks: slots 0-35 are the main inventory (0-8 the hotbar), 36-39 the armour (feet to head), 40 the
 * off hand.
 */
public class Inventory implements Container, Nameable {
    /**
     * Maps 41 container slots onto three lists (main, armour, off hand) and moves stacks in, out
     * and to save data by those slots, much as the game does. Slot changes are not counted, and
     * every player may use it.
     */
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public ItemStack getArmor(int slot) {
        return armor.get(slot);
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i;
        }
        return -1;
    }

    /** A main slot with a stack like this one that still has room, preferring the held slot and the off hand. */
    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRoom(getItem(selected), stack)) return selected;
        if (hasRoom(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRoom(items.get(i), stack)) return i;
        return -1;
    }

    private boolean hasRoom(ItemStack here, ItemStack stack) {
        return !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.isStackable()
                && here.getCount() < getMaxStackSize(here);
    }

    /** Puts the stack away: onto matching stacks, then into a free slot; the stack is shrunk by what went in. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    /**
     * When given a slot, this stub fills it only if it is empty and takes the whole stack; the
     * game merges into that slot. This stub also skips the pick-up animation, and never empties
     * the stack for a player with infinite materials, both of which the game does.
     */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot == -1 && stack.isDamaged()) slot = getFreeSlot();
        if (slot >= 0) {
            if (!getItem(slot).isEmpty()) return false;
            setItem(slot, stack.copyAndClear());
            return true;
        }
        int before;
        do {
            before = stack.getCount();
            int target = getSlotWithRemainingSpace(stack);
            if (target == -1) target = getFreeSlot();
            if (target == -1) break;
            ItemStack here = getItem(target);
            if (here.isEmpty()) {
                int n = Math.min(stack.getCount(), getMaxStackSize(stack));
                setItem(target, stack.split(n));
            } else {
                int n = Math.min(stack.getCount(), getMaxStackSize(here) - here.getCount());
                here.grow(n);
                stack.shrink(n);
            }
        } while (!stack.isEmpty() && stack.getCount() < before);
        return stack.isEmpty() || stack.getCount() < before;
    }

    /** Puts the stack away; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        placeItemBackInInventory(stack, true);
    }

    /**
     * sendPacket is ignored here; the game sends each slot it fills to a server player's client.
     */
    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        if (stack.isEmpty()) return;
        add(stack);
        if (!stack.isEmpty()) player.drop(stack.copyAndClear(), false);
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.EMPTY);
                    return;
                }
            }
        }
    }

    private NonNullList<ItemStack> compartment(int slot) {
        if (slot < INVENTORY_SIZE) return items;
        if (slot < INVENTORY_SIZE + 4) return armor;
        return offhand;
    }

    private int local(int slot) {
        if (slot < INVENTORY_SIZE) return slot;
        if (slot < INVENTORY_SIZE + 4) return slot - INVENTORY_SIZE;
        return slot - INVENTORY_SIZE - 4;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        NonNullList<ItemStack> list = compartment(slot);
        int i = local(slot);
        return list.get(i).isEmpty() ? ItemStack.EMPTY : list.get(i).split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        NonNullList<ItemStack> list = compartment(slot);
        int i = local(slot);
        ItemStack s = list.get(i);
        list.set(i, ItemStack.EMPTY);
        return s;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        compartment(slot).set(local(slot), stack);
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return compartment(slot).get(local(slot));
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.isEmpty()) return false;
        return true;
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        }
        return false;
    }

    public boolean contains(TagKey<Item> tag) {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.isEmpty() && s.is(tag)) return true;
        return false;
    }

    /** Runs each stack's inventory tick; the held hotbar slot counts as selected. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = list.get(i);
                if (!s.isEmpty()) s.inventoryTick(player.level(), player, i, list == items && selected == i);
            }
        }
    }

    /** Drops every stack at the player's feet. */
    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = list.get(i);
                if (!s.isEmpty()) {
                    // Here drop(stack, true) throws each stack forward with the thrower set; the
                    // game scatters each one around the player and sets no thrower.
                    player.drop(s, true);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    /**
     * Does nothing here; the game counts each change to the inventory.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Always true here; the game refuses a removed player or one more than 8 blocks away.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    /** Each stack with its "Slot": 0-35 main, 100-103 armour, 150 off hand. */
    public ListTag save(ListTag list) {
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < items.size(); i++) put(list, items.get(i), i, registries);
        for (int i = 0; i < armor.size(); i++) put(list, armor.get(i), 100 + i, registries);
        for (int i = 0; i < offhand.size(); i++) put(list, offhand.get(i), 150 + i, registries);
        return list;
    }

    private static void put(ListTag list, ItemStack stack, int slot, HolderLookup.Provider registries) {
        if (stack.isEmpty()) return;
        CompoundTag tag = new CompoundTag();
        tag.putByte("Slot", (byte) slot);
        list.add(stack.save(registries, tag));
    }

    public void load(ListTag list) {
        clearContent();
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parse(registries, tag).orElse(ItemStack.EMPTY);
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + offhand.size()) offhand.set(slot - 150, stack);
        }
    }

    @Override
    public Component getName() {
        return Component.translatable("container.inventory");
    }
}
