package noppes.npcs.shared.client.gui.listeners;

import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

/** Stand-in for noppes.npcs.shared.client.gui.listeners.IGuiInterface: only what quabetia calls. */
public interface IGuiInterface {
    /** A button of the screen was pressed. */
    void buttonEvent(GuiButtonNop button);

    /** A text field of the screen lost focus: the screen takes its value. */
    void unFocused(GuiTextFieldNop field);
}
