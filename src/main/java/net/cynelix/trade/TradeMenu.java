package net.cynelix.trade;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The trade window: your nine-slot offer, your partner's offer (look, don't touch), then your
 * own inventory.
 *
 * <p>Slots 0-8 are your offer and 9-17 the partner's, as {@link net.cynelix.client.TradeScreen}
 * draws them; the 36 inventory slots follow from 18.
 */
public class TradeMenu extends AbstractContainerMenu {
    /** Slots in one offer. */
    private static final int OFFER = 9;
    /** First inventory slot. */
    private static final int INVENTORY = OFFER * 2;

    /** Who the trade is with, for the partner's skin on the screen. */
    public final UUID partner;
    public final String partnerName;
    /** Null on the client, which only mirrors the offers. */
    @Nullable
    private final TradeSession session;

    /** Client side: the partner's id and name come in the order TradeServer writes them. */
    public TradeMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, null, new SimpleContainer(OFFER), new SimpleContainer(OFFER),
                buf.readUUID(), buf.readUtf());
    }

    /** Server side: the offers are the session's own containers, so every move reaches it. */
    public TradeMenu(int id, Inventory inventory, TradeSession session, ServerPlayer partner) {
        this(id, inventory, session, session.offerOf((ServerPlayer) inventory.player), session.offerOf(partner),
                partner.getUUID(), partner.getGameProfile().getName());
    }

    private TradeMenu(int id, Inventory inventory, @Nullable TradeSession session, Container mine, Container theirs,
                      UUID partner, String partnerName) {
        super(TradeServer.MENU.get(), id);
        this.session = session;
        this.partner = partner;
        this.partnerName = partnerName;
        // The offer grids sit at x 66 and 180, y 36; an item lies one pixel inside its box.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) addSlot(new Slot(mine, col + row * 3, 67 + col * 18, 37 + row * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new Slot(theirs, col + row * 3, 181 + col * 18, 37 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return false;
                    }
                });
            }
        }
        // The inventory is centred in the 300-wide frame, under its label at y 128.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + col + row * 9, 70 + col * 18, 139 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 70 + col * 18, 197));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // The partner's offer cannot be taken from.
        if (!slot.hasItem() || index >= OFFER && index < INVENTORY) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Your offer goes back to the inventory; the inventory goes onto your offer.
        if (index < OFFER) {
            if (!moveItemStackTo(stack, INVENTORY, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, OFFER, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return session == null || session.alive();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Closing the window walks away from the trade, and both offers go home. A session that
        // has already ended ignores this.
        if (session != null && session.alive()) {
            session.cancel(Component.translatable("trade.onepiece.cancelled", player.getDisplayName()));
        }
    }
}
