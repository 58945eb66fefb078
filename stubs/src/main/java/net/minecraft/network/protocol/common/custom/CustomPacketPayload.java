// Stand-in for net.minecraft.network.protocol.common.custom.CustomPacketPayload of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamMemberEncoder;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.resources.ResourceLocation;

/** A mod's packet body: it names its type, which names the channel. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    static <B extends FriendlyByteBuf, T extends CustomPacketPayload> StreamCodec<B, T> codec(
            StreamMemberEncoder<B, T> encoder, StreamDecoder<B, T> decoder) {
        return StreamCodec.ofMember(encoder, decoder);
    }

    static <T extends CustomPacketPayload> Type<T> createType(String id) {
        return new Type<>(ResourceLocation.withDefaultNamespace(id));
    }

    /** The id of a kind of payload. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }

    /** A payload type with its codec. */
    record TypeAndCodec<B extends FriendlyByteBuf, T extends CustomPacketPayload>(Type<T> type, StreamCodec<B, T> codec) {
    }
}
