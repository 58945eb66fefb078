// Stand-in for net.minecraft.world.item.BucketItem of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Item.Properties properties) {
        super(properties);
    }
}
