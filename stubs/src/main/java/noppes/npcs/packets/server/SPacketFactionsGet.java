package noppes.npcs.packets.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.client.gui.global.GuiNPCManageFactions;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.Faction;

/** Stand-in for noppes.npcs.packets.server.SPacketFactionsGet: only what quabetia calls. */
public class SPacketFactionsGet {
    /** On the server: answers the player's faction manager (on the next client tick) with the factions' names and ids. */
    public void handle(ServerPlayer player) {
        Map<String, Integer> data = new LinkedHashMap<>();
        for (Faction faction : FactionController.instance.factions.values()) data.put(faction.name, faction.id);
        Minecraft.getInstance().execute(() -> {
            if (Minecraft.getInstance().screen instanceof GuiNPCManageFactions gui) gui.setData(data);
        });
    }
}
