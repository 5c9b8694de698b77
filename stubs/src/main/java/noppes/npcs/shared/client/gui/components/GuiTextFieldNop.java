package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

/** Stand-in for noppes.npcs.shared.client.gui.components.GuiTextFieldNop: only what quabetia calls. */
public class GuiTextFieldNop extends EditBox {
    // the focused field; losing focus hands its value to its screen (unFocused)
    private static GuiTextFieldNop focusedField;
    public final int id;
    private final IGuiInterface parent;

    /**
     * No numbers-only mode or min, max and default limits here; the real field can restrict input
     * that way.
     */
    public GuiTextFieldNop(int id, IGuiInterface parent, int x, int y, int width, int height, String text) {
        super(Minecraft.getInstance().font, x, y, width, height, Component.empty());
        this.id = id;
        this.parent = parent;
        setMaxLength(500);
        setValue(text);
    }

    public static void unfocus() {
        if (focusedField != null) focusedField.setFocused(false);
    }

    @Override
    public void setFocused(boolean focused) {
        if (focused && focusedField != this) unfocus();
        super.setFocused(focused);
        if (focused) focusedField = this;
        else if (focusedField == this) {
            focusedField = null;
            parent.unFocused(this);
        }
    }

    public int getInteger() {
        try {
            return Integer.parseInt(getValue().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
