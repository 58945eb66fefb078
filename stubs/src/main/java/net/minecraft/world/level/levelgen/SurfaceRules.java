// Stand-in for net.minecraft.world.level.levelgen.SurfaceRules of the game (Minecraft 1.21.1): only what the noise settings files hold.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * The rules that put the surface blocks on terrain, as the noise settings write them: sequences,
 * conditions and blocks. The generator's surface step asks them at each block of the default block.
 */
public final class SurfaceRules {
    private SurfaceRules() {
    }

    /**
     * Where a rule is asked, as the surface step walks a column down: the block, how deep it lies in
     * its run of solid blocks (1 for the top one), one above the water over that run (none where air
     * is over it), and the column's preliminary surface. The generator's blocks run from minY up
     * {@code height} blocks.
     */
    public record Context(RandomState randomState, int minY, int height, int blockX, int blockY, int blockZ,
                          int stoneDepthAbove, int waterHeight, int minSurfaceLevel) {
        /** How far under a column's top block its surface reaches (the game's varies with a noise). */
        public static final int SURFACE_DEPTH = 3;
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

        /** The block this rule puts at the context's block, or null where it puts none. */
        @Nullable
        BlockState tryApply(Context context);
    }

    /** A condition a rule runs under. */
    public sealed interface ConditionSource permits VerticalGradient, AbovePreliminarySurface, StoneDepth, Water, YAbove {
        Codec<ConditionSource> CODEC = ResourceLocation.CODEC.dispatch("type", ConditionSource::type, type -> switch (type.toString()) {
            case "minecraft:vertical_gradient" -> VerticalGradient.CODEC;
            case "minecraft:above_preliminary_surface" -> AbovePreliminarySurface.CODEC;
            case "minecraft:stone_depth" -> StoneDepth.CODEC;
            case "minecraft:water" -> Water.CODEC;
            case "minecraft:y_above" -> YAbove.CODEC;
            default -> throw new IllegalArgumentException("Unknown surface rule condition type: " + type);
        });

        ResourceLocation type();

        boolean test(Context context);
    }

    public record Sequence(List<RuleSource> sequence) implements RuleSource {
        static final MapCodec<Sequence> CODEC = RuleSource.CODEC.listOf().fieldOf("sequence")
                .xmap(Sequence::new, Sequence::sequence);

        @Override
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("sequence");
        }

        @Nullable
        @Override
        public BlockState tryApply(Context context) {
            for (RuleSource rule : sequence) {
                BlockState state = rule.tryApply(context);
                if (state != null) return state;
            }
            return null;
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

        @Nullable
        @Override
        public BlockState tryApply(Context context) {
            return ifTrue.test(context) ? thenRun.tryApply(context) : null;
        }
    }

    public record Block(BlockState resultState) implements RuleSource {
        static final MapCodec<Block> CODEC = BlockState.CODEC.fieldOf("result_state").xmap(Block::new, Block::resultState);

        @Override
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("block");
        }

        @Override
        public BlockState tryApply(Context context) {
            return resultState;
        }
    }

    /** True at and below one height, false at and above the other, and between them a roll that thins upward. */
    public record VerticalGradient(ResourceLocation randomName, VerticalAnchor trueAtAndBelow,
                                   VerticalAnchor falseAtAndAbove) implements ConditionSource {
        static final MapCodec<VerticalGradient> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                ResourceLocation.CODEC.fieldOf("random_name").forGetter(VerticalGradient::randomName),
                VerticalAnchor.CODEC.fieldOf("true_at_and_below").forGetter(VerticalGradient::trueAtAndBelow),
                VerticalAnchor.CODEC.fieldOf("false_at_and_above").forGetter(VerticalGradient::falseAtAndAbove)
        ).apply(i, VerticalGradient::new));

        @Override
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("vertical_gradient");
        }

        @Override
        public boolean test(Context c) {
            int low = trueAtAndBelow.resolveY(c.minY(), c.height()), high = falseAtAndAbove.resolveY(c.minY(), c.height());
            if (c.blockY() <= low) return true;
            if (c.blockY() >= high) return false;
            return c.randomState().roll(randomName, c.blockX(), c.blockY(), c.blockZ()) < Mth.map(c.blockY(), low, high, 1.0, 0.0);
        }
    }

    /** Holds at and above the column's preliminary surface. */
    public record AbovePreliminarySurface() implements ConditionSource {
        static final MapCodec<AbovePreliminarySurface> CODEC = MapCodec.unit(new AbovePreliminarySurface());

        @Override
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("above_preliminary_surface");
        }

        @Override
        public boolean test(Context c) {
            return c.blockY() >= c.minSurfaceLevel();
        }
    }

    /**
     * Holds where the block lies no deeper in its run of solid blocks, counted from the floor above it,
     * than 1 + offset, the surface depth if added, and a column's share of the secondary range.
     */
    public record StoneDepth(int offset, boolean addSurfaceDepth, int secondaryDepthRange, String surfaceType) implements ConditionSource {
        private static final ResourceLocation SECONDARY = ResourceLocation.withDefaultNamespace("surface_secondary");
        static final MapCodec<StoneDepth> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("offset").forGetter(StoneDepth::offset),
                Codec.BOOL.fieldOf("add_surface_depth").forGetter(StoneDepth::addSurfaceDepth),
                Codec.INT.fieldOf("secondary_depth_range").forGetter(StoneDepth::secondaryDepthRange),
                Codec.STRING.comapFlatMap(s -> s.equals("floor") ? DataResult.success(s)
                        : DataResult.error(() -> "The stand-in counts stone depth from the floor only: " + s), s -> s)
                        .fieldOf("surface_type").forGetter(StoneDepth::surfaceType)
        ).apply(i, StoneDepth::new));

        @Override
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("stone_depth");
        }

        @Override
        public boolean test(Context c) {
            double secondary = secondaryDepthRange * c.randomState().roll(SECONDARY, c.blockX(), 0, c.blockZ());
            return c.stoneDepthAbove() <= 1 + offset + (addSurfaceDepth ? Context.SURFACE_DEPTH : 0) + secondary;
        }
    }

    /** Holds where no water is over the block's run, or the block (raised by its stone depth if added) is near the water's top. */
    public record Water(int offset, int surfaceDepthMultiplier, boolean addStoneDepth) implements ConditionSource {
        static final MapCodec<Water> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("offset").forGetter(Water::offset),
                Codec.INT.fieldOf("surface_depth_multiplier").forGetter(Water::surfaceDepthMultiplier),
                Codec.BOOL.fieldOf("add_stone_depth").forGetter(Water::addStoneDepth)
        ).apply(i, Water::new));

        @Override
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("water");
        }

        @Override
        public boolean test(Context c) {
            return c.waterHeight() == Integer.MIN_VALUE || c.blockY() + (addStoneDepth ? c.stoneDepthAbove() : 0)
                    >= c.waterHeight() + offset + Context.SURFACE_DEPTH * surfaceDepthMultiplier;
        }
    }

    /** Holds where the block (raised by its stone depth if added) is at or above the anchor. */
    public record YAbove(VerticalAnchor anchor, int surfaceDepthMultiplier, boolean addStoneDepth) implements ConditionSource {
        static final MapCodec<YAbove> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                VerticalAnchor.CODEC.fieldOf("anchor").forGetter(YAbove::anchor),
                Codec.INT.fieldOf("surface_depth_multiplier").forGetter(YAbove::surfaceDepthMultiplier),
                Codec.BOOL.fieldOf("add_stone_depth").forGetter(YAbove::addStoneDepth)
        ).apply(i, YAbove::new));

        @Override
        public ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("y_above");
        }

        @Override
        public boolean test(Context c) {
            return c.blockY() + (addStoneDepth ? c.stoneDepthAbove() : 0)
                    >= anchor.resolveY(c.minY(), c.height()) + Context.SURFACE_DEPTH * surfaceDepthMultiplier;
        }
    }
}
