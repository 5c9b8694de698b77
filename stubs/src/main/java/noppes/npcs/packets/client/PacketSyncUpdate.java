package noppes.npcs.packets.client;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.Faction;

/** Stand-in for noppes.npcs.packets.client.PacketSyncUpdate: only what quabetia calls. */
public class PacketSyncUpdate {
    /** The synced kind: 1 is a faction. */
    public static final int FACTION = 1;

    private final int id;
    private final int type;
    private final CompoundTag data;

    public PacketSyncUpdate(int id, int type, CompoundTag data) {
        this.id = id;
        this.type = type;
        this.data = data.copy();
    }

    /** On the client: updates the client's copy of the faction (here the one faction list both sides share). */
    public void handle() {
        if (type != FACTION) return;
        Faction faction = FactionController.instance.getFaction(id);
        if (faction == null) {
            faction = new Faction();
            FactionController.instance.factions.put(id, faction);
        }
        faction.readNBT(data);
    }
}
