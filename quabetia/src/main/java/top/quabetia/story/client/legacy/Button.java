/*
 * Button widget that draws itself through a vanilla GuiButton and runs its callback when clicked
 * or activated from the keyboard. The label and active state are copied onto the GuiButton on
 * every render, so setMessage and changes to active show on the next frame. The GuiButton's
 * position is fixed when the widget is built.
 */
package top.quabetia.story.client.legacy;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

public class Button extends Widget {
    private final GuiButton nativeButton;
    private final Consumer<Button> action;
    private String message;

    public Button(int x, int y, int w, int h, String label, Consumer<Button> action) {
        super(x, y, w, h); this.message = label; this.action = action;
        this.nativeButton = new GuiButton(0, x, y, w, h, label);
    }
    public String getMessage() { return message; }
    public void setMessage(String label) { this.message = label; }

    @Override protected void renderWidget(Graphics g, int mx, int my, float partial) {
        nativeButton.field_146126_j = message;
        nativeButton.field_146124_l = active;
        nativeButton.func_191745_a(Minecraft.func_71410_x(), mx, my, partial);
        // The outline is drawn over the vanilla button to mark keyboard focus.
        if (focused) g.renderOutline(x, y, width, height, 0xFFE8D09D);
    }
    @Override public boolean mouseClicked(double mx, double my, int button) {
        // Only the left mouse button counts; the vanilla click sound plays before the action runs.
        if (visible && active && button == 0 && inside(mx, my)) {
            nativeButton.func_146113_a(Minecraft.func_71410_x().func_147118_V());
            action.accept(this);
            return true;
        }
        return false;
    }
    // Enter (28) or space (57) activates a focused button.
    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        // Unlike mouseClicked, this path checks neither visible nor the position, and plays no
        // sound.
        if (active && focused && (key == 28 || key == 57)) { action.accept(this); return true; }
        return false;
    }
}
