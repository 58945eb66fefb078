// Stand-in for net.neoforged.neoforge.attachment.AttachmentHolder of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jetbrains.annotations.Nullable;

/** Keeps attachments in memory, and saves the serializable ones under their registry ids. */
public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    @Nullable
    Map<AttachmentType<?>, Object> attachments = null;

    private Map<AttachmentType<?>, Object> attachmentMap() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    /** The holder passed to default-value factories. */
    IAttachmentHolder getExposedHolder() {
        return this;
    }

    @Override
    public final boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public final boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T getData(AttachmentType<T> type) {
        T ret = (T) attachmentMap().get(type);
        if (ret == null) {
            ret = type.defaultValueSupplier.apply(getExposedHolder());
            attachmentMap().put(type, ret);
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(data);
        return (T) attachmentMap().put(type, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    /** The saved attachments, keyed by their registry ids, or null when nothing is saved. */
    @Nullable
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) return null;
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            Tag written = write(entry.getKey(), entry.getValue(), provider);
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey());
            if (written != null && id != null) {
                if (tag == null) tag = new CompoundTag();
                tag.put(id.toString(), written);
            }
        }
        return tag;
    }

    /** Loads the attachments saved by {@link #serializeAttachments}; unknown ids are skipped. */
    public final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        // NeoForge logs an error for each key it skips, and catches and logs an exception thrown
        // while reading one attachment before going on to the next key. This stub skips silently,
        // and an exception from read ends the loop, so later keys are not loaded.
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null || type.serializer == null) continue;
            read(type, tag.get(key), provider);
        }
    }

    /**
     * Copies the serializable attachments of {@code from} into {@code to}, by saving and loading
     * them; with {@code onlyCopyOnDeath}, only those marked copyOnDeath.
     */
    public static void copyAttachments(HolderLookup.Provider provider, AttachmentHolder from, AttachmentHolder to, boolean onlyCopyOnDeath) {
        if (from.attachments == null) return;
        for (Map.Entry<AttachmentType<?>, Object> entry : from.attachments.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            if (type.serializer == null || (onlyCopyOnDeath && !type.copyOnDeath)) continue;
            Tag written = write(type, entry.getValue(), provider);
            if (written != null) to.read(type, written, provider);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag write(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        if (type.serializer == null) return null;
        return ((IAttachmentSerializer<Tag, T>) type.serializer).write((T) value, provider);
    }

    @SuppressWarnings("unchecked")
    private <T> void read(AttachmentType<T> type, Tag tag, HolderLookup.Provider provider) {
        T value = ((IAttachmentSerializer<Tag, T>) type.serializer).read(getExposedHolder(), tag, provider);
        if (value != null) attachmentMap().put(type, value);
    }
}
