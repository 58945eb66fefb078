/*
 * Persists world-wide fruit bookkeeping as SavedData: a state for each devil fruit (available,
 * found or eaten) and a 27-slot chest with a rolled flag for each player UUID. get loads or
 * creates the single instance, and load skips malformed entries instead of failing. save writes
 * each fruit state as a top-level string under the fruit's id, with the chests nested under
 * "shanks_chests". Mutators call setDirty so the change is written on the next save.
 */
package net.cynelix.fruit;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class FruitWorldData extends SavedData {
    private static final String NAME = "onepiece_devil_fruits";

    public enum State {
        AVAILABLE,
        FOUND,
        EATEN
    }

    public static final class ShanksChest {
        /**
         * The list is fixed at 27 slots and filled with EMPTY, so slots can be replaced but never
         * added or removed.
         */
        public final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        public boolean rolled;
    }

    /**
     * A fruit with no entry counts as AVAILABLE through state(), so only fruits that have left
     * that state need to be stored.
     */
    private final Map<DevilFruit, State> states = new EnumMap<>(DevilFruit.class);
    private final Map<UUID, ShanksChest> shanks = new HashMap<>();

    public static FruitWorldData get(MinecraftServer server) {
        // Always resolves through the overworld's data storage, so every dimension shares one
        // instance; no data-fix type is passed to the factory.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FruitWorldData::new, FruitWorldData::load, null), NAME);
    }

    private static FruitWorldData load(CompoundTag tag, HolderLookup.Provider provider) {
        FruitWorldData d = new FruitWorldData();
        CompoundTag chests = tag.getCompound("shanks_chests");
        for (String key : chests.getAllKeys()) {
            // A key that is not a valid UUID makes UUID.fromString throw after the items have been
            // read, so that chest is dropped and the remaining entries still load.
            try {
                ShanksChest c = new ShanksChest();
                CompoundTag ct = chests.getCompound(key);
                ContainerHelper.loadAllItems(ct, c.items, provider);
                c.rolled = ct.getBoolean("Rolled");
                d.shanks.put(UUID.fromString(key), c);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // A missing key reads back as an empty string and is skipped, and an unknown state name is
        // also skipped; in both cases the fruit stays AVAILABLE.
        for (DevilFruit f : DevilFruit.values()) {
            String s = tag.getString(f.id());
            if (!s.isEmpty()) {
                try {
                    d.states.put(f, State.valueOf(s));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        states.forEach((f, s) -> tag.putString(f.id(), s.name()));
        CompoundTag chests = new CompoundTag();
        shanks.forEach((id, c) -> {
            CompoundTag ct = new CompoundTag();
            ContainerHelper.saveAllItems(ct, c.items, provider);
            ct.putBoolean("Rolled", c.rolled);
            chests.put(id.toString(), ct);
        });
        tag.put("shanks_chests", chests);
        return tag;
    }

    public State state(DevilFruit fruit) {
        return states.getOrDefault(fruit, State.AVAILABLE);
    }

    public void setState(DevilFruit fruit, State state) {
        states.put(fruit, state);
        setDirty();
    }

    public ShanksChest shanksChest(UUID player) {
        // Returns null when the player has no chest yet.
        return shanks.get(player);
    }

    public ShanksChest newShanksChest(UUID player) {
        // Replaces any chest the player already has with a new empty one whose rolled flag is
        // false.
        ShanksChest c = new ShanksChest();
        shanks.put(player, c);
        setDirty();
        return c;
    }

    public void rerollShanks() {
        // Clears rolled on every chest but keeps their items.
        shanks.values().forEach(c -> c.rolled = false);
        setDirty();
    }
}
