// Stand-in for net.neoforged.neoforge.attachment.IAttachmentSerializer of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import org.jetbrains.annotations.Nullable;

/** Writes an attachment to a tag and reads it back. */
public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** The tag to save, or null to save nothing. */
    @Nullable
    S write(T attachment, HolderLookup.Provider provider);
}
