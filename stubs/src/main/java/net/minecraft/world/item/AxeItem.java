// Stand-in for net.minecraft.world.item.AxeItem of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

public class AxeItem extends TieredItem {
    public AxeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
