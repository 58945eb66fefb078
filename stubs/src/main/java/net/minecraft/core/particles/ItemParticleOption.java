// Stand-in for net.minecraft.core.particles.ItemParticleOption of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/** Bits of an item (crumbs when eating, shards when a tool breaks). */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack itemStack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack itemStack) {
        if (itemStack.isEmpty()) throw new IllegalArgumentException("Empty stacks are not allowed");
        this.type = type;
        this.itemStack = itemStack;
    }

    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }

    public ItemStack getItem() {
        return itemStack;
    }
}
