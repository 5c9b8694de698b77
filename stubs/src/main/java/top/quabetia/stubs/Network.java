// Stand-in for NeoForge's payload networking, with client and integrated server in one process.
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

/**
 * Payloads are encoded with their registered codec into a real buffer, decoded again and handed to their handler
 * at once; work the handler enqueues runs on the receiving side's next tick.
 */
public final class Network {
    private static final Map<String, Channel> CHANNELS = new LinkedHashMap<>();
    private static final List<Runnable> SERVER_WORK = new ArrayList<>();
    private static final List<Runnable> CLIENT_WORK = new ArrayList<>();

    private record Channel(StreamCodec<? super FriendlyByteBuf, ?> codec, IPayloadHandler<?> handler,
            boolean toServer, boolean toClient, String version) {
    }

    private record Context(Player player, List<Runnable> work) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            work.add(task);
        }
    }

    private Network() {
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer,
            boolean toClient, String version) {
        String id = type.id().toString();
        if (CHANNELS.containsKey(id)) {
            throw new IllegalStateException("payload registered twice: " + id);
        }
        CHANNELS.put(id, new Channel(codec, handler, toServer, toClient, version));
    }

    /** The registered payloads, as "id vVERSION (to server|to client|both ways)". */
    public static List<String> registered() {
        List<String> list = new ArrayList<>();
        CHANNELS.forEach((id, channel) -> list.add(id + " v" + channel.version + " (" + (channel.toServer && channel.toClient ? "both ways"
                : channel.toServer ? "to server" : "to client") + ")"));
        return list;
    }

    /** The players connected to the server: the one player of the running game. */
    public static List<ServerPlayer> players() {
        Game game = Game.get();
        return game == null ? List.of() : List.of(game.player);
    }

    /** From the client to the server; the handler's context player is the ServerPlayer. */
    public static void toServer(CustomPacketPayload payload) {
        Game game = game();
        deliver(payload, true, game.player, SERVER_WORK);
    }

    /** From the server to a player's client; the handler's context player is the LocalPlayer. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Game game = game();
        if (player == game.player) {
            deliver(payload, false, game.localPlayer, CLIENT_WORK);
        }
    }

    public static void runServerWork() {
        run(SERVER_WORK);
    }

    public static void runClientWork() {
        run(CLIENT_WORK);
    }

    private static void run(List<Runnable> work) {
        List<Runnable> now = new ArrayList<>(work);
        work.clear();
        now.forEach(Runnable::run);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver, List<Runnable> work) {
        String id = payload.type().id().toString();
        Channel channel = CHANNELS.get(id);
        if (channel == null) {
            throw new IllegalStateException("payload not registered: " + id);
        }
        if (toServer ? !channel.toServer : !channel.toClient) {
            throw new IllegalStateException("payload " + id + " is not registered to go to the "
                    + (toServer ? "server" : "client"));
        }
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) channel.codec;
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        codec.encode(buffer, payload);
        CustomPacketPayload decoded = codec.decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("payload " + id + " left " + buffer.readableBytes() + " bytes unread");
        }
        ((IPayloadHandler<CustomPacketPayload>) channel.handler).handle(decoded, new Context(receiver, work));
    }

    private static Game game() {
        Game game = Game.get();
        if (game == null) {
            throw new IllegalStateException("no game is running to carry the payload");
        }
        return game;
    }
}
