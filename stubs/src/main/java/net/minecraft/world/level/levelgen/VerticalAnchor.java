// Stand-in for net.minecraft.world.level.levelgen.VerticalAnchor of the game (Minecraft 1.21.1): only what the surface rules use.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import java.util.Map;

/** A height, written as one of {"absolute": y}, {"above_bottom": n} or {"below_top": n}. */
public record VerticalAnchor(String kind, int value) {
    private static final List<String> KINDS = List.of("absolute", "above_bottom", "below_top");
    public static final Codec<VerticalAnchor> CODEC = Codec.unboundedMap(Codec.STRING, Codec.INT).comapFlatMap(map -> {
        if (map.size() != 1 || !KINDS.contains(map.keySet().iterator().next())) {
            return DataResult.error(() -> "A vertical anchor is one of " + KINDS + ": " + map);
        }
        Map.Entry<String, Integer> entry = map.entrySet().iterator().next();
        return DataResult.success(new VerticalAnchor(entry.getKey(), entry.getValue()));
    }, anchor -> Map.of(anchor.kind, anchor.value));

    /** The y this anchor names in a generator whose blocks run from minY up {@code height} blocks. */
    public int resolveY(int minY, int height) {
        return switch (kind) {
            case "above_bottom" -> minY + value;
            case "below_top" -> minY + height - 1 - value;
            default -> value;
        };
    }
}
