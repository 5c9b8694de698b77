package noppes.npcs;

import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.Quest;

/** Stand-in for noppes.npcs.NoppesUtilServer: only what quabetia calls. */
public class NoppesUtilServer {
    public static void setEditingQuest(Player player, Quest quest) {
        PlayerData.get(player).editingQuest = quest;
    }
}
