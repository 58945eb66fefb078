// Stand-in for net.minecraft.world.level.levelgen.SurfaceRules of the game (Minecraft 1.21.1): only what the noise settings files hold.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The rules that put the surface blocks on terrain, as the noise settings write them: sequences,
 * conditions and blocks. The stand-in reads them but applies none (its terrain is plain stone and
 * water), so a condition keeps only its kind.
 */
public final class SurfaceRules {
    private SurfaceRules() {
    }

    /** A rule: the first of a sequence that applies, a block under a condition, or a block. */
    public sealed interface RuleSource permits Sequence, Condition, Block {
        Codec<RuleSource> CODEC = ResourceLocation.CODEC.dispatch("type", RuleSource::type, type -> switch (type.toString()) {
            case "minecraft:sequence" -> Sequence.CODEC;
            case "minecraft:condition" -> Condition.CODEC;
            case "minecraft:block" -> Block.CODEC;
            default -> throw new IllegalArgumentException("Unknown surface rule type: " + type);
        });

        ResourceLocation type();
    }

    /** The kind of a condition (its fields are not read). */
    public record ConditionSource(ResourceLocation type) {
        public static final Codec<ConditionSource> CODEC = ResourceLocation.CODEC.fieldOf("type")
                .xmap(ConditionSource::new, ConditionSource::type).codec();
    }

    public record Sequence(List<RuleSource> sequence) implements RuleSource {
        static final MapCodec<Sequence> CODEC = RuleSource.CODEC.listOf().fieldOf("sequence")
                .xmap(Sequence::new, Sequence::sequence);

        @Override
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("sequence");
        }
    }

    public record Condition(ConditionSource ifTrue, RuleSource thenRun) implements RuleSource {
        static final MapCodec<Condition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                ConditionSource.CODEC.fieldOf("if_true").forGetter(Condition::ifTrue),
                RuleSource.CODEC.fieldOf("then_run").forGetter(Condition::thenRun)
        ).apply(i, Condition::new));

        @Override
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("condition");
        }
    }

    public record Block(BlockState resultState) implements RuleSource {
        static final MapCodec<Block> CODEC = BlockState.CODEC.fieldOf("result_state").xmap(Block::new, Block::resultState);

        @Override
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("block");
        }
    }
}
