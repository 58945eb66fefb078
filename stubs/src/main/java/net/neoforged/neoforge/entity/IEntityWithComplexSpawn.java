// Stand-in for net.neoforged.neoforge.entity.IEntityWithComplexSpawn of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.entity;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** An entity that sends extra data to clients when it starts being tracked. */
public interface IEntityWithComplexSpawn {
    void writeSpawnData(RegistryFriendlyByteBuf buffer);

    void readSpawnData(RegistryFriendlyByteBuf additionalData);
}
