/*
 * Text input widget wrapping a vanilla GuiTextField. It adds a greyed hint shown while the box is
 * empty, and a responder that hears each change made by typing. Focus is kept in step both ways:
 * setFocused pushes it to the field, and mouseClicked reads it back. tick should be called from
 * the owning screen's update so the field advances its per-tick state.
 */
package top.quabetia.story.client.legacy;

import java.util.function.Consumer;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiTextField;

public final class EditBox extends Widget {
    private final GuiTextField field;
    private final FontRenderer font;
    /**
     * A no-op default, so input never needs a null check.
     */
    private Consumer<String> responder = value -> {};
    private String hint = "";

    public EditBox(FontRenderer font, int x, int y, int w, int h, String label) {
        super(x, y, w, h);
        this.font = font;
        this.field = new GuiTextField(0, font, x, y, w, h);
    }

    public void setMaxLength(int n) { field.func_146203_f(n); }
    public void setValue(String v) { field.func_146180_a(v); }
    public String getValue() { return field.func_146179_b(); }
    public void setHint(String hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override public void setFocused(boolean focused) { super.setFocused(focused); field.func_146195_b(focused); }
    public void tick() { field.func_146178_a(); }

    @Override protected void renderWidget(Graphics g, int mx, int my, float part) {
        field.func_146184_c(active);
        field.func_146194_f();
        // Placeholder text while empty and unfocused.
        if (getValue().isEmpty() && !field.func_146206_l())
            font.func_78276_b(font.func_78269_a(hint, width - 8), x + 4, y + 6, 0x777777);
    }
    @Override public boolean mouseClicked(double mx, double my, int b) {
        // The field handles caret placement and focus itself, and clicks outside still reach it so
        // it can drop focus; the widget then copies the field's focus.
        field.func_146192_a((int) mx, (int) my, b);
        focused = field.func_146206_l();
        // The click is claimed only when it lands inside an active, visible box.
        return active && visible && inside(mx, my);
    }
    private boolean input(char c, int key) {
        // The responder fires only when the text actually changed. setValue does not go through
        // here, so changes made from code are not reported.
        String old = getValue();
        boolean result = field.func_146201_a(c, key);
        if (!old.equals(getValue())) responder.accept(getValue());
        return result;
    }
    @Override public boolean charTyped(char c, int m) { return input(c, 0); }
    /**
     * Key presses go through the same field method as typed characters, with '\0' as the
     * character; charTyped passes key 0 instead.
     */
    @Override public boolean keyPressed(int key, int sc, int m) { return input('\0', key); }
}
