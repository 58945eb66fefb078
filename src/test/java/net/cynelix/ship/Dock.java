package net.cynelix.ship;

import java.util.List;
import java.util.Set;

import example.OnePieceHost;
import net.cynelix.PlayRig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Test rig: a fresh server, and a raft (7 x 3 oak planks afloat in a basin of water) whose wheel
 * the operator "Dev" placed at {@link #WHEEL}, looking east.
 */
final class Dock {
    static final BlockPos WHEEL = new BlockPos(3, 81, 0);

    final OnePieceHost host;
    final ServerLevel level;
    final ServerPlayer dev;

    Dock() {
        this(OnePieceHost.start(), null);
    }

    /** In the given level (the overworld when null), with Dev standing there. */
    Dock(OnePieceHost host, ServerLevel level) {
        this.host = host;
        this.level = level != null ? level : host.server().overworld();
        dev = host.player();
        dev.teleportTo(this.level, 3.5, 81, 3.5, Set.of(), -90, 0);
    }

    Dock raft() {
        fill(-3, 78, -3, 9, 80, 3, Blocks.WATER);
        fill(0, 80, -1, 6, 80, 1, Blocks.OAK_PLANKS);
        use(dev, new ItemStack(ModShips.SHIP_WHEEL_ITEM.get()), WHEEL.below(), Direction.UP);
        told(dev);
        return this;
    }

    void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (BlockPos p : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1)) level.setBlock(p, block.defaultBlockState(), 3);
    }

    /** The player uses a stack on a face of a block, as a right-click does. */
    static InteractionResult use(ServerPlayer p, ItemStack stack, BlockPos on, Direction face) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Vec3 hit = Vec3.atCenterOf(on).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return p.gameMode.useItemOn(p, p.level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, on, false));
    }

    /** An empty-handed right-click on the wheel, sneaking or not; returns what the player was told. */
    List<String> useWheel(ServerPlayer p, boolean sneak) {
        told(p);
        p.setShiftKeyDown(sneak);
        use(p, ItemStack.EMPTY, WHEEL, Direction.UP);
        p.setShiftKeyDown(false);
        return told(p);
    }

    /** Chat and action-bar lines the player got since the last call (what was sent is forgotten). */
    static List<String> told(ServerPlayer p) {
        List<String> out = PlayRig.told(p);
        PlayRig.clear(p);
        return out;
    }

    /**
     * The captain's client: the ship as its spawn data brings it, with the local player at the
     * helm. The client steers (runs the sailing step) and would send the vehicle's moves on.
     */
    static ShipEntity replica(ShipEntity ship, ServerPlayer captain) {
        ClientLevel cl = new ClientLevel(new ClientPacketListener(), ship.level().dimension(),
                ship.level().dimensionType(), ship.level().registryAccess());
        ShipEntity copy = ModShips.SHIP.get().create(cl);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(cl.registryAccess());
        ship.writeSpawnData(buf);
        copy.readSpawnData(buf);
        copy.moveTo(ship.getX(), ship.getY(), ship.getZ(), ship.getYRot(), 0);
        cl.addEntity(copy);
        LocalPlayer local = new LocalPlayer(Minecraft.getInstance(), cl, captain.getGameProfile(), new ClientPacketListener());
        local.setId(captain.getId());
        cl.addEntity(local);
        local.startRiding(copy, true);
        return copy;
    }
}
