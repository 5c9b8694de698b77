package noppes.npcs.client.gui.player;

import noppes.npcs.client.gui.util.GuiNPCInterface;

/** Stand-in for noppes.npcs.client.gui.player.GuiFaction: only what quabetia calls. */
public class GuiFaction extends GuiNPCInterface {
}
