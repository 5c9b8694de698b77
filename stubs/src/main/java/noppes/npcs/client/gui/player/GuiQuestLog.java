package noppes.npcs.client.gui.player;

import net.minecraft.world.entity.player.Player;

import noppes.npcs.client.gui.util.GuiNPCInterface;

/** Stand-in for noppes.npcs.client.gui.player.GuiQuestLog: only what quabetia calls. */
public class GuiQuestLog extends GuiNPCInterface {
    public GuiQuestLog(Player player) {
        this.player = player;
    }
}
