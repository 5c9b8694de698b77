package noppes.npcs.client.gui.global;

import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.client.gui.util.GuiNPCInterface;

/** Stand-in for noppes.npcs.client.gui.global.GuiNPCManageQuest: only what quabetia calls. */
public class GuiNPCManageQuest extends GuiNPCInterface {
    public static Screen Instance;
}
