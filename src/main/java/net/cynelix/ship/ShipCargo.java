/*
 * Keeps in-memory inventories, called holds, for the cargo blocks inside a ship's structure, keyed
 * by structure-local position. A hold is built from the structure's saved block entity NBT the
 * first time its block is opened. open chooses a container and a menu layout for the clicked
 * block. save writes the holds back into that NBT. close shuts any player windows still showing a
 * hold before saving and dropping the holds, so no open window keeps editing a hold that has been
 * discarded.
 */
package net.cynelix.ship;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.cynelix.block.CrateBlock;

/**
 * Virtual inventories for the cargo blocks in a ship's structure.
 *
 * Each chest, barrel or crate in the structure gets a "hold" — a
 * SimpleContainer kept in memory, loaded from the structure's saved block
 * entity NBT and written back on save.
 */
public final class ShipCargo {

    private final ShipEntity ship;
    /**
     * Only positions opened since the last clear are present, so save writes back just those
     * blocks.
     */
    private final Map<BlockPos, Hold> holds = new HashMap<>();

    ShipCargo(ShipEntity ship) {
        this.ship = ship;
    }

    /** Whether the block is a container that the ship handles as cargo. */
    public static boolean isCargo(BlockState state) {
        return state.getBlock() instanceof ChestBlock
                || state.getBlock() instanceof BarrelBlock
                || state.getBlock() instanceof EnderChestBlock
                || state.getBlock() instanceof CrateBlock;
    }

    private final class Hold extends SimpleContainer {
        final BlockPos pos;
        Hold(BlockPos pos, int size) {
            super(size);
            this.pos = pos;
        }

        @Override
        public boolean stillValid(Player player) {
            // The hold stays usable only while the ship exists and the player is within 8 blocks
            // (64 is 8 squared) of the block's position mapped through the ship's toWorld.
            return !ship.isRemoved()
                    && player.distanceToSqr(ship.toWorld(pos.getX(), pos.getY() + 0.5, pos.getZ())) < 64.0;
        }
    }

    private HolderLookup.Provider registries() {
        return ship.level().registryAccess();
    }

    private Hold hold(BlockPos p) {
        // One hold is made per position; later opens reuse the same instance, so players opening
        // the same block share its contents. A crate gets 18 slots and every other cargo block
        // gets 27.
        return holds.computeIfAbsent(p, key -> {
            BlockState state = ship.structure().get(key.getX(), key.getY(), key.getZ());
            int size = state.getBlock() instanceof CrateBlock ? 18 : 27;
            Hold h = new Hold(key, size);
            CompoundTag tag = ship.structure().blockEntities.get(key);
            // With no saved tag, the hold starts empty.
            if (tag != null) {
                ContainerHelper.loadAllItems(tag, h.getItems(), registries());
            }
            return h;
        });
    }

    public void open(ServerPlayer player, BlockPos p) {
        ShipStructure structure = ship.structure();
        BlockState state = structure.get(p.getX(), p.getY(), p.getZ());
        // A block that is not cargo opens no menu and plays no sound.
        if (!isCargo(state)) return;

        Container container;
        Component title;
        boolean isDouble = false;
        SoundEvent sound = SoundEvents.CHEST_OPEN;

        if (state.getBlock() instanceof EnderChestBlock) {
            container = player.getEnderChestInventory();
            title = Component.translatable("container.enderchest");
            sound = SoundEvents.ENDER_CHEST_OPEN;
        } else if (state.getBlock() instanceof BarrelBlock || state.getBlock() instanceof CrateBlock) {
            container = hold(p);
            title = Component.translatable(state.getBlock() instanceof CrateBlock
                    ? "container.onepiece.crate"
                    : "container.barrel");
            sound = SoundEvents.BARREL_OPEN;
        } else {
            container = hold(p);
            title = Component.translatable("container.chest");
            ChestType type = state.getValue(ChestBlock.TYPE);
            if (type != ChestType.SINGLE) {
                BlockPos other = p.relative(ChestBlock.getConnectedDirection(state));
                BlockState otherState = structure.get(other.getX(), other.getY(), other.getZ());
                // The pairing is checked from both sides: the neighbour must be the same block
                // with the opposite chest type. Otherwise the chest opens as a single 27-slot
                // chest.
                if (otherState.is(state.getBlock())
                        && otherState.getValue(ChestBlock.TYPE) == type.getOpposite()) {
                    // The RIGHT half always goes first, so its slots fill the top three rows of
                    // the 54-slot view. For example, clicking the LEFT half puts the neighbour's
                    // hold first.
                    container = type == ChestType.RIGHT
                            ? new CompoundContainer(hold(p), hold(other))
                            : new CompoundContainer(hold(other), hold(p));
                    title = Component.translatable("container.chestDouble");
                    isDouble = true;
                }
            }
        }

        final Container finalContainer = container;
        final boolean finalDouble = isDouble;
        // A double chest uses six rows. An 18-slot container uses the generic 9x2 menu with 2
        // rows, and anything else uses three rows.
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, who) -> finalDouble
                        ? ChestMenu.sixRows(id, inventory, finalContainer)
                        : finalContainer.getContainerSize() == 18
                                ? new ChestMenu(MenuType.GENERIC_9x2, id, inventory, finalContainer, 2)
                                : ChestMenu.threeRows(id, inventory, finalContainer),
                title));

        Vec3 at = ship.toWorld(p.getX(), p.getY() + 0.5, p.getZ());
        // The pitch is random in 0.9 to 1.0. With a null player, the sound is not excluded for the
        // opener.
        ship.level().playSound(null, at.x, at.y, at.z, sound, SoundSource.BLOCKS, 0.5F,
                ship.level().random.nextFloat() * 0.1F + 0.9F);
    }

    /** Write every touched hold back into the structure's saved block entities. */
    void save() {
        for (Hold h : holds.values()) {
            CompoundTag tag = ship.structure().blockEntities.computeIfAbsent(h.pos, k -> new CompoundTag());
            // The old item list is cleared so the tag holds only the hold's current contents.
            tag.remove("Items");
            ContainerHelper.saveAllItems(tag, h.getItems(), true, registries());
        }
    }

    /** Close any windows showing the holds, then write the holds back and drop them. */
    void close() {
        // With no server, there are no players to check.
        for (ServerPlayer p : ship.level().getServer() == null
                ? List.<ServerPlayer>of()
                : ship.level().getServer().getPlayerList().getPlayers()) {
            if (p.containerMenu instanceof ChestMenu menu) {
                Container c = menu.getContainer();
                for (Hold h : holds.values()) {
                    // This matches windows showing a hold directly, or a double-chest compound
                    // that contains one. The break stops after the first match so each player is
                    // closed at most once.
                    if (c == h || (c instanceof CompoundContainer cc && cc.contains(h))) {
                        p.closeContainer();
                        break;
                    }
                }
            }
        }
        // Saving must come before clearing, or edits made since the last save would be lost.
        save();
        holds.clear();
    }

    void reset() {
        // This drops the holds without saving or closing windows, so the next open reloads them
        // from the structure's NBT.
        holds.clear();
    }
}
