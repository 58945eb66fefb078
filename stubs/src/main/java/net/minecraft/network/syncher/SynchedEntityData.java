// Stand-in for net.minecraft.network.syncher.SynchedEntityData of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The synced values of one entity. Ids are handed out per class, counting on from the nearest
 * superclass that defines any; a set that changes a value tells the holder at once.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder holder;
    private final Map<Integer, DataItem<?>> items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, Map<Integer, DataItem<?>> items) {
        this.holder = holder;
        this.items = items;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz,
                                                     EntityDataSerializer<T> serializer) {
        synchronized (LAST_ID) {
            int id;
            if (LAST_ID.containsKey(clazz)) {
                id = LAST_ID.get(clazz) + 1;
            } else {
                int parent = -1;
                for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (LAST_ID.containsKey(c)) {
                        parent = LAST_ID.get(c);
                        break;
                    }
                }
                // No upper bound is checked on the id here, unlike the game, which rejects a
                // defined id above 254 with an IllegalArgumentException.
                id = parent + 1;
            }
            LAST_ID.put(clazz, id);
            return serializer.createAccessor(id);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> item = items.get(key.id());
        if (item == null) throw new IllegalArgumentException("Unknown data id " + key.id() + " for " + holder);
        return (DataItem<T>) item;
    }

    public boolean hasItem(EntityDataAccessor<?> key) {
        return items.containsKey(key.id());
    }

    public <T> T get(EntityDataAccessor<T> key) {
        return item(key).value;
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = item(key);
        if (force || !Objects.equals(value, item.value)) {
            item.value = item.accessor.serializer().copy(value);
            item.dirty = true;
            dirty = true;
            holder.onSyncedDataUpdated(key);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Clears the dirty marks, as sending the changed values to clients would. */
    public void clearDirty() {
        dirty = false;
        for (DataItem<?> item : items.values()) item.dirty = false;
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        public EntityDataAccessor<T> getAccessor() {
            return accessor;
        }

        public T getValue() {
            return value;
        }

        public boolean isDirty() {
            return dirty;
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (items.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id());
            items.put(key.id(), new DataItem<>(key, value));
            return this;
        }

        /**
         * Building here does not check that the ids run without gaps, unlike the game, which
         * throws an IllegalStateException naming the first id the entity left undefined.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(holder, items);
        }
    }
}
