// Stand-in for net.minecraft.world.item.EitherHolder of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/** A registry entry given either as a holder or as a key to look up later. */
public record EitherHolder<T>(Optional<Holder<T>> holder, ResourceKey<T> key) {
    public EitherHolder(Holder<T> holder) {
        this(Optional.of(holder), holder.unwrapKey().orElse(null));
    }

    public EitherHolder(ResourceKey<T> key) {
        this(Optional.empty(), key);
    }
}
