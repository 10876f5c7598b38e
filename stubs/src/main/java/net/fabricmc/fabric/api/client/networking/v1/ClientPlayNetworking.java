// Stand-in for Fabric API's ClientPlayNetworking (not the real code).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> registeredChannels() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection() != null && ServerPlayNetworking.hasReceiver(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        // With no connection this fails with a NullPointerException, while Fabric throws an
        // IllegalStateException.
        Minecraft.getInstance().getConnection().sendToServer(id, PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    @SuppressWarnings("unchecked")
    public static void receive(Identifier id, byte[] data) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler != null) handler.receive(PayloadTypeRegistry.clientboundPlay().decode(id, data),
                new Context(Minecraft.getInstance()));
    }

    /**
     * Carries only the client, while Fabric's Context also gives the player and a response sender.
     */
    public record Context(Minecraft client) {
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
