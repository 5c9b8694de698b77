// Stand-in for noppes.npcs.shared.client.gui.components.GuiWrapper: links a CustomNPCs screen to its parent and sub-GUI.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.screens.Screen;

public class GuiWrapper {
    public final GuiBasic gui;
    /** The screen this one returns to when it closes (or whose sub-GUI it is). */
    public Screen parent;
    /** The screen shown over this one, which gets the input while open. */
    public Screen subgui;

    public GuiWrapper(GuiBasic gui) {
        this.gui = gui;
    }
}
