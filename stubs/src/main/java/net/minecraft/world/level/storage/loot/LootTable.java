// Stand-in for net.minecraft.world.level.storage.loot.LootTable of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.Optional;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * A loot table: pools, each rolled a number of times when its conditions pass, each roll picking one entry by
 * weight and running its functions on the stack, then the global loot modifiers (NeoForge). The server reads the
 * data packs' tables with {@link #read}; an unknown id gives EMPTY.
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
            if (!pool.conditions().stream().allMatch(c -> c.test(context))) continue;
            int rolls = pool.minRolls() + random.nextInt(pool.maxRolls() - pool.minRolls() + 1);
            for (int i = 0; i < rolls; i++) {
                Entry e = pool.pick(random, params.getLuck());
                if (e == null) continue;
                ItemStack stack = new ItemStack(e.item(), e.minCount() + random.nextInt(e.maxCount() - e.minCount() + 1));
                for (BiFunction<ItemStack, LootContext, ItemStack> f : e.functions()) stack = f.apply(stack, context);
                if (!stack.isEmpty()) out.add(stack);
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

    /**
     * A data pack's table: "pools" of "rolls" (a number or a uniform range), "conditions" and "entries"; an entry
     * is an item by "name", with "weight", "quality" and "functions" (set_count, explosion_decay and
     * copy_components from the block entity). Throws with the reason where the file does not read.
     */
    public static LootTable read(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        for (JsonElement p : json.has("pools") ? json.getAsJsonArray("pools") : new com.google.gson.JsonArray()) {
            JsonObject pool = p.getAsJsonObject();
            int[] rolls = range(pool.get("rolls"));
            List<LootItemCondition> conditions = new ArrayList<>();
            if (pool.has("conditions")) {
                for (JsonElement c : pool.getAsJsonArray("conditions")) {
                    conditions.add(LootItemCondition.DIRECT_CODEC.parse(JsonOps.INSTANCE, c).getOrThrow());
                }
            }
            List<Entry> entries = new ArrayList<>();
            for (JsonElement en : pool.getAsJsonArray("entries")) entries.add(entry(en.getAsJsonObject()));
            pools.add(new Pool(rolls[0], rolls[1], entries, conditions));
        }
        return new LootTable(pools);
    }

    private static Entry entry(JsonObject json) {
        String type = json.get("type").getAsString();
        if (!ResourceLocation.parse(type).equals(ResourceLocation.withDefaultNamespace("item"))) {
            throw new IllegalArgumentException("Unknown loot entry type: " + type);
        }
        Item item = BuiltInRegistries.ITEM.byNameCodec().parse(JsonOps.INSTANCE, json.get("name")).getOrThrow();
        List<BiFunction<ItemStack, LootContext, ItemStack>> functions = new ArrayList<>();
        if (json.has("functions")) for (JsonElement f : json.getAsJsonArray("functions")) functions.add(function(f.getAsJsonObject()));
        return new Entry(item, json.has("weight") ? json.get("weight").getAsInt() : 1,
                json.has("quality") ? json.get("quality").getAsInt() : 0, 1, 1, functions);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BiFunction<ItemStack, LootContext, ItemStack> function(JsonObject json) {
        String type = json.get("function").getAsString();
        switch (ResourceLocation.parse(type).toString()) {
            case "minecraft:set_count" -> {
                int[] count = range(json.get("count"));
                boolean add = json.has("add") && json.get("add").getAsBoolean();
                return (stack, context) -> {
                    int n = count[0] + context.getRandom().nextInt(count[1] - count[0] + 1);
                    stack.setCount(Mth.clamp(add ? stack.getCount() + n : n, 0, stack.getMaxStackSize()));
                    return stack;
                };
            }
            case "minecraft:explosion_decay" -> {
                // Each item of the stack survives an explosion one time in its radius.
                return (stack, context) -> {
                    Float radius = context.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
                    if (radius == null) return stack;
                    int kept = 0;
                    for (int i = 0; i < stack.getCount(); i++) if (context.getRandom().nextFloat() <= 1.0F / radius) kept++;
                    stack.setCount(kept);
                    return stack;
                };
            }
            case "minecraft:copy_components" -> {
                if (!"block_entity".equals(json.get("source").getAsString())) {
                    throw new IllegalArgumentException("Unknown copy_components source: " + json.get("source"));
                }
                List<DataComponentType<?>> include = new ArrayList<>();
                if (json.has("include")) {
                    for (JsonElement id : json.getAsJsonArray("include")) {
                        include.add(BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec().parse(JsonOps.INSTANCE, id).getOrThrow());
                    }
                }
                return (stack, context) -> {
                    var be = context.getParamOrNull(LootContextParams.BLOCK_ENTITY);
                    if (be == null) return stack;
                    DataComponentMap components = be.collectComponents();
                    for (DataComponentType t : json.has("include") ? include : List.copyOf(components.keySet())) {
                        if (components.has(t)) stack.set(t, components.get(t));
                    }
                    return stack;
                };
            }
            default -> throw new IllegalArgumentException("Unknown loot function type: " + type);
        }
    }

    /** A number provider as an inclusive whole range: a number, or {"type": "minecraft:uniform", "min", "max"}. */
    private static int[] range(JsonElement json) {
        if (json.isJsonPrimitive()) {
            int n = Math.round(json.getAsFloat());
            return new int[] {n, n};
        }
        JsonObject o = json.getAsJsonObject();
        String type = o.has("type") ? o.get("type").getAsString() : "minecraft:uniform";
        if (!ResourceLocation.parse(type).equals(ResourceLocation.withDefaultNamespace("uniform"))) {
            throw new IllegalArgumentException("Unknown number provider type: " + type);
        }
        return new int[] {Math.round(o.get("min").getAsFloat()), Math.round(o.get("max").getAsFloat())};
    }

    /** Rolled min to max times (both included) when all its conditions pass. */
    public record Pool(int minRolls, int maxRolls, List<Entry> entries, List<LootItemCondition> conditions) {
        public Pool(int minRolls, int maxRolls, List<Entry> entries) {
            this(minRolls, maxRolls, entries, List.of());
        }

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

    /** One item, min to max of it, chosen by weight (plus quality per point of luck), then its functions. */
    public record Entry(Item item, int weight, int quality, int minCount, int maxCount,
                        List<BiFunction<ItemStack, LootContext, ItemStack>> functions) {
        public Entry(Item item, int weight, int quality, int minCount, int maxCount) {
            this(item, weight, quality, minCount, maxCount, List.of());
        }

        int weight(float luck) {
            return Math.max(0, (int) Math.floor(weight + quality * luck));
        }
    }
}
