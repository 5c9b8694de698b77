package noppes.npcs.packets.client;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.Faction;

/** Stand-in for noppes.npcs.packets.client.PacketSyncUpdate: only what quabetia calls. */
public class PacketSyncUpdate {
    private final int id, type;
    private final CompoundTag data;

    public PacketSyncUpdate(int id, int type, CompoundTag data) {
        this.id = id;
        this.type = type;
        this.data = data.copy();
    }

    // on the client: type 1 updates the client's faction (here the faction list both sides share)
    public void handle() {
        if (type == 1) FactionController.instance.factions.computeIfAbsent(id, k -> new Faction()).readNBT(data);
    }
}
