package net.cynelix.ship;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.cynelix.profile.CrewServer;

/**
 * The bench where flags are painted. Using it opens the flag editor on the player's own flag,
 * or their crew's.
 */
public class FlagBenchBlock extends Block {
    public static final MapCodec<FlagBenchBlock> CODEC = simpleCodec(FlagBenchBlock::new);

    public FlagBenchBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The server sends the editor; the client still reports success so the arm swings.
        if (player instanceof ServerPlayer sp) CrewServer.openBench(sp);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
