// Stand-in for net.minecraft.world.level.storage.loot.LootTable of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A loot table: pools, each rolled a number of times, each roll picking one entry by weight, then the global
 * loot modifiers (NeoForge). The stand-in reads no loot data; tables are made in code (see
 * ReloadableServerRegistries.Holder), and an unknown id gives EMPTY.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;
    /** NeoForge: the id the table was registered under (null for EMPTY and unregistered tables). */
    private ResourceLocation lootTableId;

    public LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    public List<Pool> pools() {
        return pools;
    }

    /** NeoForge: names the table; a table keeps its first name. */
    public void setLootTableId(ResourceLocation id) {
        if (this.lootTableId != null && !this.lootTableId.equals(id)) {
            throw new IllegalStateException("Attempted to rename loot table from '" + this.lootTableId + "' to '" + id + "'");
        }
        this.lootTableId = id;
    }

    public ResourceLocation getLootTableId() {
        return lootTableId;
    }

    /**
     * The stacks one roll of the table gives; luck adds to each entry's weight by its quality. A seed of 0
     * rolls with the level's random source. The global loot modifiers then change the loot.
     */
    public List<ItemStack> getRandomItems(LootParams params, long seed) {
        LootContext context = new LootContext.Builder(params).withOptionalRandomSeed(seed).create(Optional.empty());
        RandomSource random = context.getRandom();
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (Pool pool : pools) {
            int rolls = pool.minRolls() + random.nextInt(pool.maxRolls() - pool.minRolls() + 1);
            for (int i = 0; i < rolls; i++) {
                Entry e = pool.pick(random, params.getLuck());
                if (e == null) continue;
                int count = e.minCount() + random.nextInt(e.maxCount() - e.minCount() + 1);
                if (count > 0) out.add(new ItemStack(e.item(), count));
            }
        }
        return net.neoforged.neoforge.common.CommonHooks.modifyLoot(lootTableId, out, context);
    }

    /**
     * Puts one roll into the container's empty slots, each stack into a random one; stacks that find no
     * empty slot are lost.
     */
    public void fill(Container container, LootParams params, long seed) {
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) if (container.getItem(i).isEmpty()) empty.add(i);
        RandomSource random = RandomSource.create(seed);
        for (ItemStack stack : getRandomItems(params, seed)) {
            if (empty.isEmpty()) break;
            int slot = empty.remove(random.nextInt(empty.size()));
            container.setItem(slot, stack);
        }
    }

    /** Rolled min to max times (both included). */
    public record Pool(int minRolls, int maxRolls, List<Entry> entries) {
        Entry pick(RandomSource random, float luck) {
            int total = 0;
            for (Entry e : entries) total += e.weight(luck);
            if (total <= 0) return null;
            int n = random.nextInt(total);
            for (Entry e : entries) {
                n -= e.weight(luck);
                if (n < 0) return e;
            }
            return null;
        }
    }

    /** One item, min to max of it, chosen by weight (plus quality per point of luck). */
    public record Entry(Item item, int weight, int quality, int minCount, int maxCount) {
        int weight(float luck) {
            return Math.max(0, (int) Math.floor(weight + quality * luck));
        }
    }
}
