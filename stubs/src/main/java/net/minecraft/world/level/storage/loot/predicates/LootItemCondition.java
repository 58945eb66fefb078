// Stand-in for net.minecraft.world.level.storage.loot.predicates.LootItemCondition of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

/** A test a loot context must pass. */
public interface LootItemCondition extends Predicate<LootContext> {
    /**
     * Conditions are read by their type id; the stand-in has no condition types, so a written
     * condition fails to read (an empty list reads fine).
     */
    Codec<LootItemCondition> DIRECT_CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(LootItemCondition input, DynamicOps<T> ops, T prefix) {
            return DataResult.error(() -> "No loot condition types in the stand-in: " + input);
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<LootItemCondition, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "No loot condition types in the stand-in: " + input);
        }
    });
}
