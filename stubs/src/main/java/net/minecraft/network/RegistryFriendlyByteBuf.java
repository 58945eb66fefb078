// Stand-in for net.minecraft.network.RegistryFriendlyByteBuf of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

/** A byte buffer that also knows the registries, for values encoded by registry id. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    /** A buffer over these bytes. */
    public RegistryFriendlyByteBuf(byte[] bytes, RegistryAccess registryAccess) {
        super(bytes);
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
