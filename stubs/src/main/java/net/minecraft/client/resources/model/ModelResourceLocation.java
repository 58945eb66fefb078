// Stand-in for net.minecraft.client.resources.model.ModelResourceLocation of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** A model's id plus its variant (a block state's properties, "inventory", or "standalone"). */
public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static final String INVENTORY_VARIANT = "inventory";
    /** The loader's variant for models loaded on their own, not through a block state or item. */
    public static final String STANDALONE_VARIANT = "standalone";

    public static ModelResourceLocation standalone(ResourceLocation id) {
        return new ModelResourceLocation(id, STANDALONE_VARIANT);
    }

    public static ModelResourceLocation inventory(ResourceLocation id) {
        return new ModelResourceLocation(id, INVENTORY_VARIANT);
    }

    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
