package noppes.npcs.client.gui.global;

import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.client.gui.util.GuiNPCInterface;

/** Stand-in for noppes.npcs.client.gui.global.GuiNPCManageQuest: only what quabetia calls. */
public class GuiNPCManageQuest extends GuiNPCInterface {
    /** The quest manager screen that quest reward and task windows return to. */
    public static Screen Instance;
}
