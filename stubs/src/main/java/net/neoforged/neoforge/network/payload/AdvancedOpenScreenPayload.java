// Stand-in for net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload of the loader (NeoForge): only what the game's menus need.
package net.neoforged.neoforge.network.payload;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;

/** Tells a client to open a menu's screen, with the extra data that the menu's client factory reads. */
public record AdvancedOpenScreenPayload(int windowId, MenuType<?> menuType, Component name, byte[] additionalData)
        implements CustomPacketPayload {
    public static final Type<AdvancedOpenScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("neoforge", "advanced_open_screen"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AdvancedOpenScreenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.windowId());
                // This stub writes the menu type as its registry name. NeoForge instead encodes it
                // through a registry stream codec, which writes the type's numeric registry id.
                buf.writeResourceLocation(BuiltInRegistries.MENU.getKey(payload.menuType()));
                ComponentSerialization.STREAM_CODEC.encode(buf, payload.name());
                buf.writeByteArray(payload.additionalData());
            },
            buf -> new AdvancedOpenScreenPayload(buf.readVarInt(), BuiltInRegistries.MENU.get(buf.readResourceLocation()),
                    ComponentSerialization.STREAM_CODEC.decode(buf), buf.readByteArray()));

    @Override
    public Type<AdvancedOpenScreenPayload> type() {
        return TYPE;
    }
}
