// Stand-in for net.minecraft.world.level.block.DropExperienceBlock of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** An ore-like block that gives experience when mined. */
public class DropExperienceBlock extends Block {
    public static final MapCodec<DropExperienceBlock> CODEC = simpleCodec(p -> new DropExperienceBlock(UniformInt.of(0, 0), p));
    private final IntProvider xpRange;

    public DropExperienceBlock(IntProvider xpRange, BlockBehaviour.Properties properties) {
        super(properties);
        this.xpRange = xpRange;
    }

    public IntProvider xpRange() {
        return xpRange;
    }

    @Override
    public MapCodec<? extends DropExperienceBlock> codec() {
        return CODEC;
    }
}
