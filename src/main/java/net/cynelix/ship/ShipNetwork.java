package net.cynelix.ship;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.cynelix.client.ShipClient;

/** Ship packets: previews and intruders to the client, block use to the server. */
public final class ShipNetwork {

    /**
     * The scanned blocks of a ship and those of them without rigging, shown to the builder.
     */
    public record Preview(List<BlockPos> blocks, List<BlockPos> unrigged) implements CustomPacketPayload {
        public static final Type<Preview> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("onepiece", "ship_preview"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Preview> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), Preview::blocks,
                BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), Preview::unrigged,
                Preview::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A right-click on a block of a ship: the ship's entity id and the block's position in the
     * ship's frame. The server checks that the position still names a part of the ship.
     */
    public record UseBlock(int ship, BlockPos pos) implements CustomPacketPayload {
        public static final Type<UseBlock> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("onepiece", "ship_use_block"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UseBlock> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, UseBlock::ship,
                BlockPos.STREAM_CODEC, UseBlock::pos,
                UseBlock::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    private ShipNetwork() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener((RegisterPayloadHandlersEvent event) -> {
            // Protocol version "1" must match on client and server. Changing any codec here means
            // changing it.
            PayloadRegistrar reg = event.registrar("1");
            // Handlers run on the network thread; enqueueWork moves the work onto the main thread.
            reg.playToClient(Preview.TYPE, Preview.CODEC,
                    (msg, ctx) -> ctx.enqueueWork(() -> ShipClient.showPreview(msg.blocks(), msg.unrigged())));
            reg.playToClient(ShipProtection.Intruders.TYPE, ShipProtection.Intruders.CODEC,
                    (msg, ctx) -> ctx.enqueueWork(() -> IntruderView.set(msg.ids())));
            reg.playToServer(UseBlock.TYPE, UseBlock.CODEC,
                    (msg, ctx) -> ctx.enqueueWork(() -> {
                        // Only a server player can use a ship block; any other sender is ignored.
                        if (ctx.player() instanceof ServerPlayer player) useBlock(msg, player);
                    }));
        });
    }

    /** Open a ship's cargo block if the player may use the ship and is close enough to reach it. */
    private static void useBlock(UseBlock msg, ServerPlayer player) {
        // The entity id comes from the client. It is ignored unless it names a live ShipEntity in
        // the player's own level.
        if (!(player.level().getEntity(msg.ship()) instanceof ShipEntity ship) || ship.isRemoved()) return;
        BlockPos p = msg.pos();
        // The position is in the ship's frame. It must still hold a block of the structure, which
        // may have changed since the click.
        if (!ship.structure().has(p.getX(), p.getY(), p.getZ())) return;
        // Two blocks of slack over the player's reach. With a reach of 4.5 the limit is 6.5
        // blocks, compared squared as 42.25.
        double reach = player.blockInteractionRange() + 2.0;
        // In the ship's frame a block is centred on integer x and z and spans y to y+1, so this
        // aims at its centre.
        if (player.getEyePosition().distanceToSqr(ship.toWorld(p.getX(), p.getY() + 0.5, p.getZ())) > reach * reach) {
            return;
        }
        // Permission is checked last, after the checks that need no lookup.
        if (ShipProtection.mayUse(ship, player)) ship.cargo().open(player, p);
    }
}
