// Stand-in for NeoForge's payload networking: client and integrated server in one process.
package top.quabetia.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    static final Map<String, Channel> CHANNELS = new LinkedHashMap<>();
    private static final List<Runnable> SERVER_WORK = new ArrayList<>();
    private static final List<Runnable> CLIENT_WORK = new ArrayList<>();

    record Channel(StreamCodec<? super FriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, String direction) {
    }

    private record Context(Player player, List<Runnable> work) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            work.add(task);
        }
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String direction) {
        CHANNELS.put(type.id().toString(), new Channel(codec, handler, direction));
    }

    public static void toServer(CustomPacketPayload payload) {
        deliver(payload, Game.get().player, SERVER_WORK);
    }

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        // A payload for any player but the local one is dropped silently, unlike NeoForge, which
        // sends it to that player.
        if (player == Game.get().player) deliver(payload, Game.get().localPlayer, CLIENT_WORK);
    }

    static void runServerWork() {
        run(SERVER_WORK);
    }

    static void runClientWork() {
        run(CLIENT_WORK);
    }

    private static void run(List<Runnable> work) {
        List<Runnable> now = new ArrayList<>(work);
        work.clear();
        now.forEach(Runnable::run);
    }

    // Encodes with the registered codec into a real buffer, decodes, and hands the copy to the handler.
    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, Player receiver, List<Runnable> work) {
        Channel channel = CHANNELS.get(payload.type().id().toString());
        if (channel == null) throw new IllegalStateException("payload not registered: " + payload.type().id());
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) channel.codec;
        // Encoding, decoding and the handler all run inside the send call on the sender's thread,
        // not later on the receiving side.
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        codec.encode(buffer, payload);
        ((IPayloadHandler<CustomPacketPayload>) channel.handler)
                .handle(codec.decode(buffer), new Context(receiver, work));
    }
}
