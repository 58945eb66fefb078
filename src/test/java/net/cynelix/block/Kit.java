package net.cynelix.block;

import java.util.List;

import example.OnePieceHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Test support for block, item and material tests: a player's clicks and what the player was told. */
public final class Kit {
    private Kit() {}

    /** Ground level of the host's flat world: the top of its grass layer is one below. */
    public static BlockPos ground(OnePieceHost host) {
        ServerLevel level = host.server().overworld();
        return new BlockPos(0, level.getMinBuildHeight() + 4, 0);
    }

    /** A right-click with the main hand's item on a face of the block at pos. */
    public static InteractionResult click(ServerPlayer p, BlockPos pos, Direction face) {
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(at, face, pos, false));
    }

    /** A right-click in the air with the main hand's item. */
    public static InteractionResult use(ServerPlayer p) {
        return p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** Puts the stack in the main hand and clicks it onto a face of the block at pos. */
    public static InteractionResult place(ServerPlayer p, ItemStack stack, BlockPos against, Direction face) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return click(p, against, face);
    }

    public static void set(ServerLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    public static BlockState at(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos);
    }

    /** Everything the player was told (chat and action bar), then forgets it. */
    public static List<String> told(ServerPlayer p) {
        List<String> out = p.connection.sentPackets().stream().filter(ClientboundSystemChatPacket.class::isInstance)
                .map(c -> ((ClientboundSystemChatPacket) c).content().getString()).toList();
        p.connection.clearSent();
        return out;
    }
}
