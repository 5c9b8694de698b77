// Stand-in for noppes.npcs.shared.client.gui.components.GuiWrapper: a CustomNPCs screen's parent and sub-GUI.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.screens.Screen;

public class GuiWrapper {
    public Screen parent, subgui;
}
