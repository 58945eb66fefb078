// Stand-in for net.minecraft.world.level.storage.loot.predicates.LootItemCondition of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** A test a loot context must pass. */
public interface LootItemCondition extends Predicate<LootContext> {
    /** minecraft:survives_explosion: always, or one time in the explosion's radius when an explosion breaks it. */
    LootItemCondition SURVIVES_EXPLOSION = context -> {
        Float radius = context.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
        return radius == null || context.getRandom().nextFloat() <= 1.0F / radius;
    };

    /**
     * Conditions are read by their "condition" type id; the stand-in has the one type the shipped data uses
     * (minecraft:survives_explosion), and writes none.
     */
    Codec<LootItemCondition> DIRECT_CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(LootItemCondition input, DynamicOps<T> ops, T prefix) {
            return DataResult.error(() -> "The stand-in writes no loot conditions: " + input);
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<LootItemCondition, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> map.get("condition") == null
                    ? DataResult.error(() -> "No condition type in " + input)
                    : ops.getStringValue(map.get("condition"))).flatMap(type ->
                    ResourceLocation.parse(type).equals(ResourceLocation.withDefaultNamespace("survives_explosion"))
                    ? DataResult.success(Pair.of(SURVIVES_EXPLOSION, ops.empty()))
                    : DataResult.error(() -> "Unknown loot condition type: " + type));
        }
    });
}
