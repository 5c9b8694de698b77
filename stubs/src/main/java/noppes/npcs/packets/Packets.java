package noppes.npcs.packets;

import net.minecraft.client.Minecraft;

import noppes.npcs.packets.client.PacketSyncUpdate;
import noppes.npcs.packets.server.SPacketFactionsGet;

import top.quabetia.stubs.Game;

// Client and server share one process, so a packet is a direct call.
/** Stand-in for noppes.npcs.packets.Packets: only what quabetia calls. */
public class Packets {
    /** To every client (this process has one), handled at the end of its next tick. */
    public static void sendAll(PacketSyncUpdate packet) {
        Minecraft.getInstance().execute(packet::handle);
    }

    /** To the server, from the local player. */
    public static void sendServer(SPacketFactionsGet packet) {
        if (Game.get() != null) packet.handle(Game.get().player);
    }
}
