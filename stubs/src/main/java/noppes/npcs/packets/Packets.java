package noppes.npcs.packets;

import noppes.npcs.packets.client.PacketSyncUpdate;
import noppes.npcs.packets.server.SPacketFactionsGet;

import top.quabetia.stubs.Game;

// Client and server share one process: a packet is a direct call to the other side's handling.
/** Stand-in for noppes.npcs.packets.Packets: only what quabetia calls. */
public class Packets {
    public static void sendAll(PacketSyncUpdate packet) {
        packet.handle();
    }

    public static void sendServer(SPacketFactionsGet packet) {
        packet.handle(Game.get().player);
    }
}
