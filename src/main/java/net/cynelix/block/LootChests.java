/*
 * Gives each player their own roll of a chest's loot table and keeps those copies as saved data in
 * the overworld. tag builds chest NBT that marks a chest with a table id under KEY. register hooks
 * right-clicks into onOpen and hooks block breaks into clearing that chest's copies. onOpen
 * cancels normal opening of a marked chest. It rolls loot the first time a given player opens it,
 * then shows a chest menu backed by that player's stored copy and writes edits back. Copies are
 * keyed by dimension and position, then by player UUID.
 */
package net.cynelix.block;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class LootChests extends SavedData {

    /**
     * NAME is the saved-data file name; KEY holds the loot table id in the chest's persistent
     * data; SIZE is the slot count of a three-row chest.
     */
    private static final String NAME = "onepiece_loot_chests";
    private static final String KEY = "onepiece_loot";
    private static final int SIZE = 27;

    /**
     * Chest key (dimension|packed position) → player UUID → that player's 27 slots.
     */
    private final Map<String, Map<UUID, NonNullList<ItemStack>>> copies = new HashMap<>();

    private LootChests() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(LootChests::onOpen);
        // Runs at the lowest priority; breaking a marked chest drops every player's copy, so a
        // chest later placed at that spot starts fresh.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (BlockEvent.BreakEvent e) -> {
            if (e.getLevel() instanceof ServerLevel level
                    && level.getBlockEntity(e.getPos()) instanceof ChestBlockEntity chest
                    && chest.getPersistentData().contains(KEY)) {
                LootChests data = get(level);
                if (data.copies.remove(key(level, e.getPos())) != null) data.setDirty();
            }
        });
    }

    public static CompoundTag tag(String table) {
        CompoundTag tag = new CompoundTag();
        // Vanilla chest NBT whose NeoForgeData carries the id "onepiece:chests/" followed by
        // table, the id that roll later parses.
        tag.putString("id", "minecraft:chest");
        CompoundTag mine = new CompoundTag();
        mine.putString(KEY, "onepiece:chests/" + table);
        tag.put("NeoForgeData", mine);
        return tag;
    }

    private static LootChests get(ServerLevel level) {
        // All dimensions share one instance in the overworld's storage, which is why key includes
        // the dimension.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(LootChests::new, LootChests::load, null), NAME);
    }

    private static String key(ServerLevel level, BlockPos pos) {
        // Dimension id, "|", then the position packed into one long.
        return level.dimension().location() + "|" + pos.asLong();
    }

    private static void onOpen(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)
                || !chest.getPersistentData().contains(KEY)) return;

        // Sneaking with an item in hand falls through to normal handling, and an obstructed chest
        // opens nothing, matching vanilla.
        if (player.isShiftKeyDown() && !player.getMainHandItem().isEmpty()) return;
        if (ChestBlock.isChestBlockedAt(level, pos)) return;

        // Cancelling stops the chest's shared inventory from opening; SUCCESS still reports the
        // click as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        LootChests data = get(level);
        String key = key(level, pos);
        // computeIfAbsent makes sure the inner map exists, so the put below cannot hit a missing
        // entry.
        NonNullList<ItemStack> mine = data.copies.computeIfAbsent(key, k -> new HashMap<>())
                .get(player.getUUID());
        // Only a player's first open rolls loot; later opens reuse the stored list, so each player
        // gets one roll per chest.
        if (mine == null) {
            mine = roll(level, pos, player, chest.getPersistentData().getString(KEY));
            data.copies.get(key).put(player.getUUID(), mine);
            data.setDirty();
        }

        NonNullList<ItemStack> items = mine;
        SimpleContainer box = new SimpleContainer(SIZE) {
            // setItem calls setChanged, so while the initial fill below runs, ready stays false
            // and nothing is copied back or marked dirty; startOpen arms it when the menu opens.
            private boolean ready;

            @Override
            public void setChanged() {
                super.setChanged();
                if (!ready) return;
                // Copies every slot so the stored list never shares stack objects with the open
                // container.
                for (int i = 0; i < SIZE; i++) items.set(i, getItem(i).copy());
                data.setDirty();
            }

            @Override
            public void startOpen(Player p) {
                ready = true;
                // Block event 1 sets the chest's open count (1 open, 0 closed), which drives the
                // lid animation.
                level.blockEvent(pos, chest.getBlockState().getBlock(), 1, 1);
                level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS,
                        0.5F, level.random.nextFloat() * 0.1F + 0.9F);
            }

            @Override
            public void stopOpen(Player p) {
                level.blockEvent(pos, chest.getBlockState().getBlock(), 1, 0);
                level.playSound(null, pos, SoundEvents.CHEST_CLOSE, SoundSource.BLOCKS,
                        0.5F, level.random.nextFloat() * 0.1F + 0.9F);
            }
        };
        // Fills the menu with copies; edits reach the stored list only through setChanged.
        for (int i = 0; i < SIZE; i++) box.setItem(i, items.get(i).copy());

        // Uses the chest's custom name if it has one, otherwise the standard chest title.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> ChestMenu.threeRows(id, inv, box),
                chest.hasCustomName() ? chest.getDisplayName() : Component.translatable("container.chest")));
    }

    private static NonNullList<ItemStack> roll(ServerLevel level, BlockPos pos,
                                               ServerPlayer player, String table) {
        // Fills a temporary 27-slot container from the table, with the player as this entity, the
        // player's luck and a seed drawn from the level's random, then copies the slots into a
        // fresh list.
        SimpleContainer box = new SimpleContainer(SIZE);
        LootTable loot = level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(table)));
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(LootContextParamSets.CHEST);
        loot.fill(box, params, level.random.nextLong());

        NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        for (int i = 0; i < SIZE; i++) items.set(i, box.getItem(i));
        return items;
    }

    private static LootChests load(CompoundTag tag, HolderLookup.Provider provider) {
        LootChests data = new LootChests();
        CompoundTag chests = tag.getCompound("chests");
        for (String key : chests.getAllKeys()) {
            Map<UUID, NonNullList<ItemStack>> players = new HashMap<>();
            // Each chest key holds a list of compound tags (type 10), one per player, each with
            // "player" and its items.
            ListTag list = chests.getList(key, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag ct = list.getCompound(i);
                // Slots absent from the tag stay empty.
                NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
                ContainerHelper.loadAllItems(ct, items, provider);
                players.put(ct.getUUID("player"), items);
            }
            data.copies.put(key, players);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag chests = new CompoundTag();
        copies.forEach((key, players) -> {
            ListTag list = new ListTag();
            players.forEach((uuid, items) -> {
                CompoundTag ct = new CompoundTag();
                ct.putUUID("player", uuid);
                ContainerHelper.saveAllItems(ct, items, provider);
                list.add(ct);
            });
            chests.put(key, list);
        });
        tag.put("chests", chests);
        return tag;
    }
}
