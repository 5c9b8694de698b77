package noppes.npcs.client.gui.player;

import noppes.npcs.client.gui.util.GuiNPCInterface;

// The player's faction standings window.
/** Stand-in for noppes.npcs.client.gui.player.GuiFaction: only what quabetia calls. */
public class GuiFaction extends GuiNPCInterface {
    public GuiFaction() {
        imageWidth = 216;
        imageHeight = 202;
    }

    @Override
    public void init() {
        super.init();
        addLabel("menu.factions", guiLeft + 8, guiTop + 8);
    }
}
