package net.cynelix.ship;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.cynelix.profile.CrewData;
import net.cynelix.quest.CrewmateServer;

/**
 * A ship's wheel. FACING is the bow. Placing it claims the ship for the placer and flies their
 * flag on its sails.
 *
 * <p>Using it while sneaking shows or hides the outline of the ship it would sail; using it
 * otherwise sets sail, with the player at the helm as captain and their crewmates aboard.
 */
public class ShipWheelBlock extends BaseEntityBlock {
    public static final MapCodec<ShipWheelBlock> CODEC = simpleCodec(ShipWheelBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public ShipWheelBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The helmsman stands behind the wheel, so the bow is the way the placer looks.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!(level instanceof ServerLevel server) || !(placer instanceof ServerPlayer player)) return;
        if (!(level.getBlockEntity(pos) instanceof ShipWheelBlockEntity wheel)) return;
        // The flag is the crew's when the placer sails with one, else their own.
        wheel.owner = player.getUUID();
        wheel.flag = CrewData.get(server.getServer()).flagKey(player.getUUID());
        wheel.setChanged();
        ShipFlags.flyFrom(server, pos, wheel.flag);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client still reports success so the arm swings.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer captain)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (captain.isShiftKeyDown()) {
            ShipAssembler.togglePreview(server, pos, captain);
            return InteractionResult.CONSUME;
        }
        // assemble reports why a ship cannot sail.
        ShipEntity ship = ShipAssembler.assemble(server, pos, captain);
        if (ship == null) return InteractionResult.CONSUME;
        ShipAssembler.stopPreview(captain);
        // The one rider is the captain; a ship left without one drops anchor again.
        captain.startRiding(ship, true);
        CrewmateServer.boardShip(captain, ship);
        return InteractionResult.CONSUME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShipWheelBlockEntity(pos, state);
    }
}
