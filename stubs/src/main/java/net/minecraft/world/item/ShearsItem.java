// Stand-in for net.minecraft.world.item.ShearsItem of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) {
        super(properties);
    }
}
