// Stand-in for net.minecraft.server.level.ServerPlayerGameMode of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;
import org.jetbrains.annotations.Nullable;

/** A player's game mode, and the abilities that go with it. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    @Nullable
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Switches mode; false when already in it. */
    public boolean changeGameModeForPlayer(GameType gameMode) {
        if (gameMode == gameModeForPlayer) return false;
        setGameModeForPlayer(gameMode, gameModeForPlayer);
        return true;
    }

    protected void setGameModeForPlayer(GameType gameMode, @Nullable GameType previous) {
        this.previousGameModeForPlayer = previous;
        this.gameModeForPlayer = gameMode;
        var abilities = player.getAbilities();
        switch (gameMode) {
            case CREATIVE -> {
                abilities.mayfly = true;
                abilities.instabuild = true;
                abilities.invulnerable = true;
            }
            case SPECTATOR -> {
                abilities.mayfly = true;
                abilities.instabuild = false;
                abilities.invulnerable = true;
                abilities.flying = true;
            }
            default -> {
                abilities.mayfly = false;
                abilities.instabuild = false;
                abilities.invulnerable = false;
                abilities.flying = false;
            }
        }
        abilities.mayBuild = gameMode != GameType.ADVENTURE && gameMode != GameType.SPECTATOR;
        player.onUpdateAbilities();
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    @Nullable
    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    public boolean isSurvival() {
        return gameModeForPlayer == GameType.SURVIVAL || gameModeForPlayer == GameType.ADVENTURE;
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    /**
     * The player breaks a block: the loader's BreakEvent or the block itself may keep it. Outside creative, a
     * block that needs no tool, or the right one in hand, drops its loot (Block.playerDestroy).
     */
    public boolean destroyBlock(net.minecraft.core.BlockPos pos) {
        ServerLevel level = player.serverLevel();
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (state.isAir() || gameModeForPlayer == GameType.SPECTATOR) return false;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.BlockEvent.BreakEvent(level, pos, state, player));
        if (event.isCanceled()) return false;
        var blockEntity = level.getBlockEntity(pos);
        net.minecraft.world.item.ItemStack tool = player.getMainHandItem().copy();
        boolean canHarvest = !isCreative() && (!state.requiresCorrectToolForDrops() || tool.getItem().isCorrectToolForDrops(tool, state));
        // The block may keep itself (the loader's onDestroyedByPlayer); its playerWillDestroy runs first.
        boolean removed = state.getBlock().onDestroyedByPlayer(state, level, pos, player, canHarvest, level.getFluidState(pos));
        if (removed) state.getBlock().destroy(level, pos, state);
        if (removed && canHarvest) state.getBlock().playerDestroy(level, player, pos, state, blockEntity, tool);
        // As in the game, true once the break went through, whether or not the block let itself go.
        return true;
    }

    /** The player uses the item in a hand at nothing in particular; the loader's RightClickItem event may stop it. */
    public net.minecraft.world.InteractionResult useItem(ServerPlayer player, net.minecraft.world.level.Level level,
                                                          net.minecraft.world.item.ItemStack stack,
                                                          net.minecraft.world.InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return net.minecraft.world.InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return net.minecraft.world.InteractionResult.PASS;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        var result = stack.use(level, player, hand);
        net.minecraft.world.item.ItemStack after = result.getObject();
        if (after != stack || after.isEmpty()) player.setItemInHand(hand, after);
        return result.getResult();
    }

    /**
     * The player uses the item in a hand on a block: the loader's RightClickBlock event first, then
     * the block (unless sneaking with an item), then the item.
     */
    public net.minecraft.world.InteractionResult useItemOn(ServerPlayer player, net.minecraft.world.level.Level level,
                                                            net.minecraft.world.item.ItemStack stack,
                                                            net.minecraft.world.InteractionHand hand,
                                                            net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.core.BlockPos pos = hit.getBlockPos();
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        if (gameModeForPlayer == GameType.SPECTATOR) return net.minecraft.world.InteractionResult.PASS;
        boolean skipBlock = player.isSecondaryUseActive() && !stack.isEmpty();
        if (!event.getUseBlock().isFalse() && !skipBlock) {
            var used = level.getBlockState(pos).useWithoutItem(level, player, hit);
            if (used.consumesAction()) return used;
        }
        if (!stack.isEmpty() && !event.getUseItem().isFalse()) {
            return stack.useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
        }
        return net.minecraft.world.InteractionResult.PASS;
    }
}
