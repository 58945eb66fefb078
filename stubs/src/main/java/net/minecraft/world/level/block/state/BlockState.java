// Stand-in for net.minecraft.world.level.block.state.BlockState of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block.state;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** One state of a block; shared, so states compare with ==. */
public class BlockState extends BlockBehaviour.BlockStateBase {
    /**
     * A state as data writes it: the block's id under "Name", its property values (as text) under
     * "Properties"; a property the block does not have is passed over.
     */
    public static final Codec<BlockState> CODEC = Codec.of(new Encoder<BlockState>() {
        @Override
        public <T> DataResult<T> encode(BlockState input, DynamicOps<T> ops, T prefix) {
            RecordBuilder<T> builder = ops.mapBuilder();
            builder.add("Name", ops.createString(BuiltInRegistries.BLOCK.getKey(input.getBlock()).toString()));
            RecordBuilder<T> properties = ops.mapBuilder();
            for (Property<?> p : input.getBlock().getStateDefinition().getProperties()) {
                properties.add(p.getName(), ops.createString(name(input, p)));
            }
            return builder.add("Properties", properties.build(ops.empty())).build(prefix);
        }
    }, new Decoder<BlockState>() {
        @Override
        public <T> DataResult<Pair<BlockState, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T name = map.get("Name");
                if (name == null) return DataResult.error(() -> "No key Name in " + input);
                return BuiltInRegistries.BLOCK.byNameCodec().parse(ops, name).flatMap(block -> {
                    BlockState state = block.defaultBlockState();
                    T properties = map.get("Properties");
                    if (properties == null) return DataResult.success(Pair.of(state, input));
                    DataResult<MapLike<T>> values = ops.getMap(properties);
                    if (values.result().isEmpty()) return DataResult.error(() -> "Not a map: " + properties);
                    for (Pair<T, T> e : (Iterable<Pair<T, T>>) values.result().get().entries()::iterator) {
                        String key = ops.getStringValue(e.getFirst()).result().orElse("");
                        Property<?> property = block.getStateDefinition().getProperty(key);
                        if (property == null) continue;
                        String value = ops.getStringValue(e.getSecond()).result().orElse("");
                        if (property.getValue(value).isEmpty()) {
                            return DataResult.error(() -> "Invalid value " + key + "=" + value + " of " + block);
                        }
                        state = with(state, property, value);
                    }
                    return DataResult.success(Pair.of(state, input));
                });
            });
        }
    });

    private static <V extends Comparable<V>> String name(BlockState state, Property<V> property) {
        return property.getName(state.getValue(property));
    }

    private static <V extends Comparable<V>> BlockState with(BlockState state, Property<V> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow());
    }

    /**
     * This stub's constructor takes only the block and its values, unlike Minecraft, whose
     * BlockState constructor also takes the map codec used for the state's properties.
     */
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState asState() {
        return this;
    }
}
