package net.cynelix.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * The money pouch as an item. It places the pouch block; in the hand and in inventories it is
 * drawn by MoneyPouchRenderer.Item, registered for it on the client.
 */
public class MoneyPouchItem extends BlockItem {

    public MoneyPouchItem(Block block, Properties properties) {
        super(block, properties);
    }
}
