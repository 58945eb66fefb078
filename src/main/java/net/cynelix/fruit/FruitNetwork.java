/*
 * Defines the custom payloads that carry fruit ability traffic between client and server, and
 * registers their handlers on the mod event bus. The three client-to-server payloads (use a slot,
 * assign an ability to a slot, bound boost) are handled on the server main thread and only act
 * when the sender is a ServerPlayer. SetSlot also sends the updated state back to the client. Of
 * the six server-to-client payloads, five are dispatched through onClient to FruitClient.handle,
 * and FrostFloor goes to FrostFloorClient.add. Each record pairs a Type id with a StreamCodec, and
 * any hand-written codec must read its fields in exactly the order it writes them.
 */
package net.cynelix.fruit;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.cynelix.client.FrostFloorClient;
import net.cynelix.client.FruitClient;

public final class FruitNetwork {
    private FruitNetwork() {}

    /**
     * Every payload id uses the "onepiece" namespace, so id("fruit_use") becomes
     * onepiece:fruit_use; a repeated path here would give two payloads the same Type.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("onepiece", path);
    }

    public static void register(IEventBus modEventBus) {
        // Handlers are only added when NeoForge fires RegisterPayloadHandlersEvent, so register
        // must be called on the mod bus before that event is posted.
        modEventBus.addListener((RegisterPayloadHandlersEvent event) -> {
            // Client and server compare this version string; any change to a codec's field order
            // or field types changes the wire format, so both ends must agree on it.
            PayloadRegistrar r = event.registrar("1");
            // enqueueWork moves the handler off the network thread onto the server main thread
            // before any FruitServer state is touched; a packet whose context player is not a
            // ServerPlayer is silently dropped.
            r.playToServer(UseAbility.TYPE, UseAbility.CODEC, (p, c) -> c.enqueueWork(() -> {
                if (c.player() instanceof ServerPlayer sp) FruitServer.use(sp, p.slot());
            }));
            r.playToServer(SetSlot.TYPE, SetSlot.CODEC, (p, c) -> c.enqueueWork(() -> {
                if (c.player() instanceof ServerPlayer sp) {
                    // The ability travels as an int ordinal and is turned back into an Ability
                    // here, so the enum order must be the same on both sides.
                    FruitServer.get(sp).setSlot(p.slot(), Ability.byOrdinal(p.ability()));
                    // Sync follows the change so the client sees the state the server actually
                    // stored.
                    FruitServer.sync(sp);
                }
            }));
            r.playToServer(BoundBoost.TYPE, BoundBoost.CODEC, (p, c) -> c.enqueueWork(() -> {
                if (c.player() instanceof ServerPlayer sp) FruitServer.boundBoost(sp);
            }));
            // These five client payloads share one handler, which leaves it to FruitClient.handle
            // to tell them apart by their concrete record type.
            r.playToClient(Sync.TYPE, Sync.CODEC, FruitNetwork::onClient);
            r.playToClient(Stretch.TYPE, Stretch.CODEC, FruitNetwork::onClient);
            r.playToClient(GearVisual.TYPE, GearVisual.CODEC, FruitNetwork::onClient);
            r.playToClient(Bolt.TYPE, Bolt.CODEC, FruitNetwork::onClient);
            r.playToClient(Look.TYPE, Look.CODEC, FruitNetwork::onClient);
            // FrostFloor skips the shared dispatcher and goes straight to FrostFloorClient, still
            // deferred to the client main thread.
            r.playToClient(FrostFloor.TYPE, FrostFloor.CODEC, (p, c) -> c.enqueueWork(() -> FrostFloorClient.add(p)));
        });
    }

    /**
     * Takes the base payload type so one method reference can serve as the handler for several
     * payload records.
     */
    private static void onClient(CustomPacketPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> FruitClient.handle(payload));
    }

    /**
     * The slot is encoded as a VarInt, so small non-negative slot numbers take a single byte.
     */
    public record UseAbility(int slot) implements CustomPacketPayload {
        public static final Type<UseAbility> TYPE = new Type<>(id("fruit_use"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UseAbility> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, UseAbility::slot, UseAbility::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SetSlot(int slot, int ability) implements CustomPacketPayload {
        public static final Type<SetSlot> TYPE = new Type<>(id("fruit_slot"));
        /**
         * The two VarInts are written slot first, then ability.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetSlot> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, SetSlot::slot, ByteBufCodecs.VAR_INT, SetSlot::ability, SetSlot::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record BoundBoost() implements CustomPacketPayload {
        public static final Type<BoundBoost> TYPE = new Type<>(id("bound_boost"));
        /**
         * The payload has no fields; the unit codec writes nothing and decodes to this one shared
         * instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BoundBoost> CODEC = StreamCodec.unit(new BoundBoost());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Sync(CompoundTag data) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(id("fruit_sync"));
        /**
         * Carries a whole CompoundTag, so the tag's structure is agreed only between the server
         * sender and the client reader.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC =
                StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, Sync::data, Sync::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 伸展渲染：实体、臂数、目标坐标、持续 tick 与样式。 */
    public record Stretch(int entityId, int arms, double x, double y, double z, int ticks, int style)
            implements CustomPacketPayload {
        public static final Type<Stretch> TYPE = new Type<>(id("fruit_stretch"));
        /**
         * Wire order is entityId, arms, x, y, z, ticks, style: the counts go as VarInts and the
         * target coordinates as full 8-byte doubles, so decode must read them in that same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Stretch> CODEC = new StreamCodec<>() {
            @Override
            public Stretch decode(RegistryFriendlyByteBuf buf) {
                return new Stretch(buf.readVarInt(), buf.readVarInt(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readVarInt(), buf.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Stretch s) {
                buf.writeVarInt(s.entityId());
                buf.writeVarInt(s.arms());
                buf.writeDouble(s.x());
                buf.writeDouble(s.y());
                buf.writeDouble(s.z());
                buf.writeVarInt(s.ticks());
                buf.writeVarInt(s.style());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 档位特效：实体与当前档位。 */
    public record GearVisual(int entityId, int gear) implements CustomPacketPayload {
        public static final Type<GearVisual> TYPE = new Type<>(id("fruit_gear"));
        public static final StreamCodec<RegistryFriendlyByteBuf, GearVisual> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, GearVisual::entityId,
                        ByteBufCodecs.VAR_INT, GearVisual::gear, GearVisual::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 放电渲染：种类、起点、终点、持续 tick、尺寸与随机种子。 */
    public record Bolt(int kind, double fx, double fy, double fz, double tx, double ty, double tz,
                       int ticks, float size, int seed) implements CustomPacketPayload {
        public static final Type<Bolt> TYPE = new Type<>(id("fruit_bolt"));
        /**
         * Wire order is kind, then the from-point and to-point as six doubles, then ticks, size
         * and seed. The seed uses a fixed 4-byte writeInt rather than a VarInt, so a negative seed
         * costs 4 bytes instead of the 5 a VarInt would need.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Bolt> CODEC = new StreamCodec<>() {
            @Override
            public Bolt decode(RegistryFriendlyByteBuf b) {
                return new Bolt(b.readVarInt(), b.readDouble(), b.readDouble(), b.readDouble(),
                        b.readDouble(), b.readDouble(), b.readDouble(), b.readVarInt(), b.readFloat(), b.readInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf b, Bolt v) {
                b.writeVarInt(v.kind());
                b.writeDouble(v.fx());
                b.writeDouble(v.fy());
                b.writeDouble(v.fz());
                b.writeDouble(v.tx());
                b.writeDouble(v.ty());
                b.writeDouble(v.tz());
                b.writeVarInt(v.ticks());
                b.writeFloat(v.size());
                b.writeInt(v.seed());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 外观状态同步：实体与外观值。 */
    public record Look(int entityId, int look) implements CustomPacketPayload {
        public static final Type<Look> TYPE = new Type<>(id("fruit_look"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Look> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Look::entityId, ByteBufCodecs.VAR_INT, Look::look, Look::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 冰霜地板渲染：一批方块坐标与持续 tick。 */
    public record FrostFloor(List<BlockPos> blocks, int ticks) implements CustomPacketPayload {
        public static final Type<FrostFloor> TYPE = new Type<>(id("frost_floor"));
        /**
         * The list codec writes a VarInt element count followed by each BlockPos, and ticks comes
         * after the list.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FrostFloor> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), FrostFloor::blocks,
                ByteBufCodecs.VAR_INT, FrostFloor::ticks, FrostFloor::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
