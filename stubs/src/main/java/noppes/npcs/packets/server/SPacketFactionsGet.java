package noppes.npcs.packets.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.client.gui.global.GuiNPCManageFactions;
import noppes.npcs.controllers.FactionController;

/** Stand-in for noppes.npcs.packets.server.SPacketFactionsGet: only what quabetia calls. */
public class SPacketFactionsGet {
    // answers the player's faction manager with the factions' names and ids
    public void handle(ServerPlayer player) {
        Map<String, Integer> data = new LinkedHashMap<>();
        FactionController.instance.factions.values().forEach(f -> data.put(f.name, f.id));
        if (Minecraft.getInstance().screen instanceof GuiNPCManageFactions gui) gui.setData(data);
    }
}
