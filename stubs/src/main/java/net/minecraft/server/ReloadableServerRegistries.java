// Stand-in for net.minecraft.server.ReloadableServerRegistries of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** The registries that data packs fill (here: loot tables). */
public class ReloadableServerRegistries {
    /** The server's loot tables by key, read from the data packs as it starts (ReloadableServerResources). */
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        /** The table under that key, or the empty table. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }

        public void putLootTable(ResourceKey<LootTable> key, LootTable table) {
            table.setLootTableId(key.location());
            lootTables.put(key, table);
        }
    }
}
