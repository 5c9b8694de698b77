package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

/** Stand-in for noppes.npcs.shared.client.gui.components.GuiButtonNop: only what quabetia calls. */
public class GuiButtonNop extends Button {
    public final int id;
    private String[] display;
    private int value;

    public GuiButtonNop(IGuiInterface gui, int id, int x, int y, int width, int height, String label) {
        super(x, y, width, height, Component.translatable(label), b -> gui.buttonEvent((GuiButtonNop) b), DEFAULT_NARRATION);
        this.id = id;
    }

    // steps through the labels on each press
    public GuiButtonNop(IGuiInterface gui, int id, int x, int y, int width, int height, String[] display, int value) {
        this(gui, id, x, y, width, height, display[value]);
        this.display = display;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void onPress() {
        if (display != null) setMessage(Component.translatable(display[value = (value + 1) % display.length]));
        super.onPress();
    }
}
