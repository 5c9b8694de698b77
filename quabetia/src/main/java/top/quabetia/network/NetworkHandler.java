/*
 * Registers the mod's payloads under version "1" and holds the client callbacks those payloads
 * call. Each callback starts as a no-op, so a packet that arrives before one is replaced does
 * nothing. The overlay payload carries one UTF string from server to client.
 */
package top.quabetia.network;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import top.quabetia.faction.FactionPackets;
import top.quabetia.puppet.PuppetPackets;
import top.quabetia.story.StoryPackets;

public final class NetworkHandler {
    /**
     * These are public and assignable; handlers read the field when a packet is handled, so a
     * later assignment applies to later packets.
     */
    public static Consumer<String> overlay = text -> {};
    public static Consumer<CompoundTag> factionSnapshot = data -> {};
    public static Consumer<StoryPackets.Result> storyResult = result -> {};

    private NetworkHandler() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        // The overlay payload is registered for the server-to-client direction only.
        registrar.playToClient(Overlay.TYPE, Overlay.STREAM_CODEC, Overlay::handle);
        FactionPackets.register(registrar);
        StoryPackets.register(registrar);
        PuppetPackets.register(registrar);
    }

    public static void sendOverlay(ServerPlayer player, String text) {
        PacketDistributor.sendToPlayer(player, new Overlay(text));
    }

    public record Overlay(String text) implements CustomPacketPayload {
        public static final Type<Overlay> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("quabetia",
                "overlay"));
        public static final StreamCodec<FriendlyByteBuf, Overlay> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> buf.writeUtf(packet.text), buf -> new Overlay(buf.readUtf()));

        @Override
        public Type<Overlay> type() {
            return TYPE;
        }

        public static void handle(Overlay overlay, IPayloadContext context) {
            // enqueueWork moves the callback off the network thread onto the main game thread.
            context.enqueueWork(() -> NetworkHandler.overlay.accept(overlay.text));
        }
    }
}
