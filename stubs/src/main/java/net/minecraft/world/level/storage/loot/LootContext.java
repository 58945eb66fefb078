// Stand-in for net.minecraft.world.level.storage.loot.LootContext of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/** One roll of a loot table: its parameters, its random source and the table rolled. */
public class LootContext {
    /** NeoForge: the id a context reports when no table was named. */
    private static final ResourceLocation UNKNOWN_LOOT_TABLE = ResourceLocation.fromNamespaceAndPath("neoforge", "unknown_loot_table");

    private final LootParams params;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    private LootContext(LootParams params, RandomSource random, ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean hasParam(net.minecraft.world.level.storage.loot.parameters.LootContextParam<?> param) {
        return params.hasParam(param);
    }

    public <T> T getParamOrNull(net.minecraft.world.level.storage.loot.parameters.LootContextParam<T> param) {
        return params.getParamOrNull(param);
    }

    /** NeoForge: the id of the table being rolled. */
    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId == null ? UNKNOWN_LOOT_TABLE : queriedLootTableId;
    }

    /** NeoForge: names the table being rolled (once; a later call is ignored). */
    public void setQueriedLootTableId(ResourceLocation queriedLootTableId) {
        if (this.queriedLootTableId == null) this.queriedLootTableId = queriedLootTableId;
    }

    public static class Builder {
        private final LootParams params;
        private RandomSource random;
        private ResourceLocation queriedLootTableId;

        public Builder(LootParams params) {
            this.params = params;
        }

        /** A seed of 0 means "no seed": the level's own random source is used. */
        public Builder withOptionalRandomSeed(long seed) {
            if (seed != 0L) random = RandomSource.create(seed);
            return this;
        }

        /** NeoForge: names the table being rolled. */
        public Builder withQueriedLootTableId(ResourceLocation queriedLootTableId) {
            this.queriedLootTableId = queriedLootTableId;
            return this;
        }

        public ServerLevel getLevel() {
            return params.getLevel();
        }

        public LootContext create(Optional<ResourceLocation> randomSequence) {
            return new LootContext(params, random != null ? random : getLevel().getRandom(), queriedLootTableId);
        }
    }
}
