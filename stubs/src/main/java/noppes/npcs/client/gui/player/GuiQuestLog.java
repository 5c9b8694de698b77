package noppes.npcs.client.gui.player;

import net.minecraft.world.entity.player.Player;

import noppes.npcs.client.gui.util.GuiNPCInterface;

// The player's quest log window.
/** Stand-in for noppes.npcs.client.gui.player.GuiQuestLog: only what quabetia calls. */
public class GuiQuestLog extends GuiNPCInterface {
    public GuiQuestLog(Player player) {
        this.player = player;
        imageWidth = 280;
        imageHeight = 180;
    }

    @Override
    public void init() {
        super.init();
        addLabel("quest.quests", guiLeft + 8, guiTop + 8);
    }
}
