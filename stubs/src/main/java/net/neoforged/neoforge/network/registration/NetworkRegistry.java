// Stand-in for net.neoforged.neoforge.network.registration.NetworkRegistry of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.network.registration;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.network.ClientPayloadHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;
import org.jetbrains.annotations.Nullable;

/** Every payload the mods registered, by id: its codec, its handler and which way it goes. */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();

    static {
        // The loader's own payloads.
        new PayloadRegistrar("1").optional().playToClient(AdvancedOpenScreenPayload.TYPE,
                AdvancedOpenScreenPayload.STREAM_CODEC, ClientPayloadHandler::handle);
    }

    private NetworkRegistry() {
    }

    static synchronized void register(PayloadRegistration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.containsKey(id)) throw new IllegalStateException("Payload " + id + " is already registered");
        PAYLOADS.put(id, registration);
    }

    @Nullable
    public static PayloadRegistration<?> getRegistration(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    public static Collection<PayloadRegistration<?>> getRegistrations() {
        return PAYLOADS.values();
    }

    /** Hands a payload to the handler registered for its type; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean handle(T payload, IPayloadContext context) {
        PayloadRegistration<T> registration = (PayloadRegistration<T>) PAYLOADS.get(payload.type().id());
        if (registration == null) return false;
        registration.handler().handle(payload, context);
        return true;
    }

    /** One payload registration; a null flow goes both ways. */
    public record PayloadRegistration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            @Nullable PacketFlow flow, String version, boolean optional) {
    }
}
