// Stand-in for net.minecraft.world.item.TridentItem of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        super(properties);
    }
}
