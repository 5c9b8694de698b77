package noppes.npcs.shared.client.gui.listeners;

import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

/** Stand-in for noppes.npcs.shared.client.gui.listeners.IGuiInterface: only what quabetia calls. */
public interface IGuiInterface {
    void buttonEvent(GuiButtonNop button);

    void unFocused(GuiTextFieldNop field);
}
