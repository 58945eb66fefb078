// Stand-in for net.minecraft.stats.Stats of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

/** The game's statistics (players count them; nothing reads them here). */
public class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("used");
}
