// Stand-in for net.neoforged.neoforge.common.util.INBTSerializable of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

/** Something that saves itself to an NBT tag and loads back from one. */
public interface INBTSerializable<T extends Tag> {
    T serializeNBT(HolderLookup.Provider provider);

    void deserializeNBT(HolderLookup.Provider provider, T nbt);
}
