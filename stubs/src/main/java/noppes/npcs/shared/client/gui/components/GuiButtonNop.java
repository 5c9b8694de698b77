package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

/** Stand-in for noppes.npcs.shared.client.gui.components.GuiButtonNop: only what quabetia calls. */
public class GuiButtonNop extends Button {
    public final int id;
    private String[] display;
    private int displayValue;

    /** A button labelled by a translation key; pressing it calls the screen's buttonEvent. */
    public GuiButtonNop(IGuiInterface gui, int id, int x, int y, int width, int height, String label) {
        super(x, y, width, height, Component.translatable(label), button -> gui.buttonEvent((GuiButtonNop) button),
                DEFAULT_NARRATION);
        this.id = id;
    }

    /** A button that steps through the labels (keys) on each press; getValue() is the shown one. */
    public GuiButtonNop(IGuiInterface gui, int id, int x, int y, int width, int height, String[] display, int value) {
        this(gui, id, x, y, width, height, display[Math.max(0, Math.min(display.length - 1, value))]);
        this.display = display;
        displayValue = Math.max(0, Math.min(display.length - 1, value));
    }

    public int getValue() {
        return displayValue;
    }

    public void setDisplayText(String text) {
        setMessage(Component.translatable(text));
    }

    @Override
    public void onPress() {
        if (display != null) {
            displayValue = (displayValue + 1) % display.length;
            setDisplayText(display[displayValue]);
        }
        super.onPress();
    }
}
