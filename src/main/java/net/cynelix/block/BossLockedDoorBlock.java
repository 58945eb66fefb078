package net.cynelix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.phys.BlockHitResult;
import net.cynelix.profile.ProfileServer;

/**
 * A tall door that only opens for players who have beaten its boss. It carries the very same
 * FACING, HINGE and PART as TallDoorBlock, so worldgen can set it like any tall door.
 */
public class BossLockedDoorBlock extends TallDoorBlock {

    /** Boss id as marked by ProfileServer.bossDefeated, for example "alvida". */
    private final String boss;

    public BossLockedDoorBlock(BlockSetType type, BlockBehaviour.Properties properties, String boss) {
        super(type, properties);
        this.boss = boss;
    }

    public String boss() {
        return boss;
    }

    /**
     * The server checks the mark; a player without it is told the door is locked, and the door
     * stays shut. The client still reports success so the arm swings.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp) || !ProfileServer.beat(sp, boss)) {
            player.displayClientMessage(Component.translatable("block.onepiece.boss_door.locked"), true);
            return InteractionResult.CONSUME;
        }
        toggle(state, level, pos);
        return InteractionResult.CONSUME;
    }
}
