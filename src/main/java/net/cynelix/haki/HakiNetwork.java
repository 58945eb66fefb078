/*
 * Wires the Haki packets into NeoForge networking, with every id under the "onepiece" namespace.
 * Two client-to-server packets carry key input. Each is checked and then handed to HakiServer on
 * the game thread. Five server-to-client packets carry player state, visuals and world rules. Four
 * of them go to HakiClient, and the rules packet is applied straight to HakiRules. Each record
 * ties a Type id to a StreamCodec, whose field order is the exact byte layout on the wire.
 */
package net.cynelix.haki;

import java.util.List;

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
import net.cynelix.client.HakiClient;

/**
 * Paquets du systeme Haki (version de protocole "1").
 * Chaque paquet porte son handler ci-dessous : serveur
 * pour le C2S, {@link HakiClient} pour le S2C.
 */
public final class HakiNetwork {
    private HakiNetwork() {}

    /**
     * Every payload id comes from this helper, so ids differ only by their path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("onepiece", path);
    }

    /**
     * Only adds a listener, so nothing is registered until NeoForge fires
     * RegisterPayloadHandlersEvent on this bus; it must therefore be called before that event.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterPayloadHandlersEvent event) -> {
            // Any change to a record's fields or codec order below changes the wire format that
            // this version string labels.
            PayloadRegistrar r = event.registrar("1");
            r.playToServer(KeyPressed.TYPE, KeyPressed.CODEC, (msg, ctx) ->
                    ctx.enqueueWork(() -> {
                        // The index arrives from the client unchecked, so it is bounds-tested
                        // before use as an enum ordinal: with three HakiType constants, 3 or -1 is
                        // silently dropped rather than throwing.
                        if (ctx.player() instanceof ServerPlayer sp
                                && msg.haki() >= 0 && msg.haki() < HakiType.values().length) {
                            HakiServer.onKey(sp, HakiType.values()[msg.haki()]);
                        }
                    }));
            // Forwards the held flag unchanged; the client sends true on press and false on
            // release, and HakiServer pairs the two.
            r.playToServer(ConquerorHold.TYPE, ConquerorHold.CODEC, (msg, ctx) ->
                    ctx.enqueueWork(() -> {
                        if (ctx.player() instanceof ServerPlayer sp) {
                            HakiServer.onConquerorHold(sp, msg.down());
                        }
                    }));
            // These four visual payloads share one handler, which passes the message without
            // inspecting it, so HakiClient must tell them apart by runtime type.
            r.playToClient(Sync.TYPE, Sync.CODEC, HakiNetwork::onClient);
            r.playToClient(ArmamentVisual.TYPE, ArmamentVisual.CODEC, HakiNetwork::onClient);
            r.playToClient(ConquerorVisual.TYPE, ConquerorVisual.CODEC, HakiNetwork::onClient);
            r.playToClient(ObservationSense.TYPE, ObservationSense.CODEC, HakiNetwork::onClient);
            // Rules skip HakiClient and overwrite the static client copy in HakiRules, which the
            // opacity and visuals getters then read.
            r.playToClient(HakiRulesSync.TYPE, HakiRulesSync.CODEC, (msg, ctx) ->
                    ctx.enqueueWork(() -> HakiRules.receive(msg)));
        });
    }

    /**
     * Typed as the base payload so one method reference fits every playToClient registration
     * above.
     */
    private static void onClient(final CustomPacketPayload msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> HakiClient.handle(msg));
    }

    public record KeyPressed(int haki) implements CustomPacketPayload {
        public static final Type<KeyPressed> TYPE = new Type<>(id("haki_key"));
        /**
         * A single varint carrying the HakiType ordinal, decoded back through the record
         * constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, KeyPressed> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, KeyPressed::haki,
                KeyPressed::new);

        /**
         * Returning the shared TYPE lets the registrar match an outgoing instance to the codec
         * registered for it.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The whole state travels as one CompoundTag, so its keys and layout are decided by the sender
     * and by HakiClient, not by this codec.
     */
    public record Sync(CompoundTag data) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(id("haki_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, Sync::data,
                Sync::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Armement actif d'un joueur (entityId, niveau), pour le rendu client.
     */
    public record ArmamentVisual(int entityId, int level) implements CustomPacketPayload {
        public static final Type<ArmamentVisual> TYPE = new Type<>(id("haki_armament"));
        /**
         * Entity id is written first, then the armament level, both as varints.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArmamentVisual> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ArmamentVisual::entityId,
                ByteBufCodecs.VAR_INT, ArmamentVisual::level,
                ArmamentVisual::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Input conquérant maintenu/relâché, envoyé par le client. */
    public record ConquerorHold(boolean down) implements CustomPacketPayload {
        public static final Type<ConquerorHold> TYPE = new Type<>(id("haki_conqueror_hold"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ConquerorHold> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, ConquerorHold::down,
                ConquerorHold::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Onde conquérante (entityId, actif, rayon). */
    public record ConquerorVisual(int entityId, boolean active, float radius) implements CustomPacketPayload {
        public static final Type<ConquerorVisual> TYPE = new Type<>(id("haki_conqueror"));
        /**
         * Written in order entity id, active flag, radius; the radius is a raw 4-byte float.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ConquerorVisual> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ConquerorVisual::entityId,
                ByteBufCodecs.BOOL, ConquerorVisual::active,
                ByteBufCodecs.FLOAT, ConquerorVisual::radius,
                ConquerorVisual::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Liaison Observation : teinte client des entites (ids et relations
     * encodees en octet).
     */
    public record ObservationSense(List<Integer> ids, List<Byte> relations) implements CustomPacketPayload {
        public static final Type<ObservationSense> TYPE = new Type<>(id("haki_sense"));
        /**
         * Each list is written as its own length-prefixed sequence, ids as varints and relations
         * as single bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ObservationSense> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), ObservationSense::ids,
                ByteBufCodecs.BYTE.apply(ByteBufCodecs.list()), ObservationSense::relations,
                ObservationSense::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Regles Haki autoritaires du serveur, synchronisees vers les clients. */
    public record HakiRulesSync(boolean headSeparate, int transparency, boolean conquerorVisuals) implements CustomPacketPayload {
        public static final Type<HakiRulesSync> TYPE = new Type<>(id("haki_rules"));
        /**
         * Transparency is read on the client as a percentage: headOpacity gives 1 - t/100, so 50
         * yields 0.5 and 100 makes the head fully transparent.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, HakiRulesSync> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, HakiRulesSync::headSeparate,
                ByteBufCodecs.VAR_INT, HakiRulesSync::transparency,
                ByteBufCodecs.BOOL, HakiRulesSync::conquerorVisuals,
                HakiRulesSync::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
