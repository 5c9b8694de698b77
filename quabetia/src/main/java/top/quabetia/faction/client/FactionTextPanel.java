/*
 * A panel from the screen's left edge across the given width, for editing one faction text
 * element's font size and colour. The mode depends on whether colorCommit is null. If it is null,
 * a StyledTextArea with format buttons is shown, and picked colours are applied to the selected
 * text range, with each new draft pushed through textCommit. Otherwise there is no text area and
 * colours go straight to colorCommit. The owning screen must call init before render or any input
 * method, and must forward mouse, key, char and tick events. The Done button and Escape both run
 * close.
 */
package top.quabetia.faction.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

import top.cnpcplus.text.StyledText;
import top.cnpcplus.text.client.StyledTextArea;
import top.cnpcplus.transport.client.TextAreaSelectionAccess;

final class FactionTextPanel {
    /**
     * Sixteen colours shown as two rows of eight swatches; render and init use the same layout
     * formula so the fills line up with their buttons.
     */
    private static final int[] COLORS = {0xFFFFFF, 0xE0E0E0, 0xCCCCCC, 0x999999, 0x666666, 0x333333, 0x000000, 0xFFD700, 0xFF5555, 0xFF7F50, 0xFFAA00, 0xFFFF55, 0xAAFF55, 0x55FF55, 0x55FFFF, 0xFF55FF};

    private final Font font;
    private final String key;
    private final Consumer<StyledText> textCommit;
    private final IntConsumer sizeCommit;
    private final IntConsumer colorCommit;
    private final Runnable close;
    private final List<Button> buttons = new ArrayList<>();
    /**
     * Starts as text.legacy() and is replaced by the result of each edit or apply, then committed.
     */
    private StyledText draft;
    private StyledTextArea area;
    private EditBox sizeBox, hexBox;
    /**
     * paletteY and hexY are set by init and reused by render. anchor is the selection start
     * recorded when a press lands in the text area.
     */
    private int width, height, fontSize, paletteY, hexY, anchor;
    private boolean dragging;
    /**
     * A translation key shown under the hex row; the empty string means no hint.
     */
    private String hint = "";

    FactionTextPanel(Font font, String key, StyledText text, int size, Consumer<StyledText> textCommit, IntConsumer sizeCommit, IntConsumer colorCommit, Runnable close) {
        this.font = font;
        this.key = key;
        draft = text.legacy();
        fontSize = size;
        this.textCommit = textCommit;
        this.sizeCommit = sizeCommit;
        this.colorCommit = colorCommit;
        this.close = close;
    }

    /**
     * Takes two fifths of the screen width, clamped to 160..220: a width of 300 gives 160, 450
     * gives 180 and 800 gives 220.
     */
    static int widthFor(int screenWidth) {
        return Math.max(160, Math.min(220, screenWidth * 2 / 5));
    }

    /**
     * Rebuilds every widget for the given size. draft and fontSize live in fields and are kept,
     * but the hex box is reset to FFFFFF each time.
     */
    void init(int width, int height) {
        this.width = width;
        this.height = height;
        buttons.clear();
        buttons.add(Button.builder(CommonComponents.GUI_DONE, b -> close.run()).bounds(width - 48, 4, 44, 20).build());
        sizeBox = new EditBox(font, width - 102, 30, 46, 18, Component.translatable("quabetia.faction.font_size"));
        sizeBox.setMaxLength(2);
        sizeBox.setFilter(v -> v.matches("[0-9]*"));
        sizeBox.setValue(Integer.toString(fontSize));
        sizeBox.setTooltip(Tooltip.create(Component.translatable("quabetia.faction.font_range")));
        // Values outside 6..24 turn the text red and are not committed, so the last valid size
        // stays. An emptied box changes nothing.
        sizeBox.setResponder(v -> {
            if (!v.isEmpty()) {
                int value = Integer.parseInt(v);
                boolean valid = value >= 6 && value <= 24;
                sizeBox.setTextColor(valid ? 0xE0E0E0 : 0xFF5555);
                if (valid) { fontSize = value; sizeCommit.accept(value); }
            }
        });
        // Both step buttons go through setValue, so the responder runs and commits. The result is
        // clamped, so pressing plus at 24 just sets 24 again.
        buttons.add(Button.builder(Component.literal("\u2212"), b -> sizeBox.setValue(Integer.toString(Math.max(6, fontSize - 1)))).bounds(width - 52, 29, 22, 20).build());
        buttons.add(Button.builder(Component.literal("+"), b -> sizeBox.setValue(Integer.toString(Math.min(24, fontSize + 1)))).bounds(width - 28, 29, 22, 20).build());
        // The text area height is the panel height minus 184, kept within 30..96; a height of 240
        // gives 56.
        int contentH = Math.max(30, Math.min(96, height - 184));
        if (colorCommit == null) {
            area = new StyledTextArea(67, 6, 68, width - 12, contentH, draft, () -> draft);
            // Every change in the area is folded into draft and committed at once.
            area.setListener(value -> { draft = draft.edit(value); textCommit.accept(draft); });
            // Five format buttons split width minus 12 evenly; a width of 200 gives 37 pixels
            // each.
            int fmtY = 72 + contentH;
            int bw = (width - 12) / 5;
            String[] labels = {"fmtBold", "fmtUnderline", "fmtItalic", "clearColor", "fmtReset"};
            for (int i = 0; i < labels.length; i++) {
                // The index is captured for the lambda. Italic (2) calls applyStyle(-1, 4, true),
                // clearColor (3) calls applyStyle(-2, 0, false), and fmtReset (4) calls
                // applyStyle(-1, 0, true).
                int format = i;
                // bold, underline and italic toggle their flag; clearColor resets the colour, fmtReset clears the flags
                buttons.add(Button.builder(Component.translatable("cnpcplus.transporter.editor." + labels[i]), b -> applyStyle(format == 3 ? -2 : -1, format == 0 ? 1 : format == 1 ? 2 : format == 2 ? 4 : 0, format != 3)).bounds(6 + i * bw, fmtY, bw - 2, 18).build());
            }
            paletteY = fmtY + 32;
        } else {
            area = null;
            // Without a text area, the palette sits at a fixed y of 100.
            paletteY = 100;
        }
        // The swatch cell is at most 22 pixels and shrinks so eight fit across; a width of 160
        // gives 18.
        int cell = Math.min(22, (width - 12) / 8);
        for (int i = 0; i < COLORS.length; i++) {
            int color = COLORS[i];
            // Entry i goes to column i%8 and row i/8, with rows 18 pixels apart, so index 9 lands
            // in column 1 of the second row.
            buttons.add(Button.builder(Component.empty(), b -> setColor(color)).bounds(6 + (i % 8) * cell, paletteY + (i / 8) * 18, cell - 2, 16).build());
        }
        // The hex row sits 40 pixels below the palette, which clears both 18-pixel swatch rows.
        hexY = paletteY + 40;
        hexBox = new EditBox(font, 6, hexY, width - 76, 18, Component.translatable("quabetia.faction.hex_color"));
        hexBox.setMaxLength(6);
        hexBox.setFilter(v -> v.matches("[0-9a-fA-F]*"));
        hexBox.setValue("FFFFFF");
        buttons.add(Button.builder(Component.translatable("cnpcplus.transporter.editor.color"), b -> {
            // Shorter inputs are ignored. The filter admits only hex digits, so parseInt with
            // radix 16 sees a valid six-digit value.
            if (hexBox.getValue().length() == 6) setColor(Integer.parseInt(hexBox.getValue(), 16));
        }).bounds(width - 66, hexY - 1, 60, 20).build());
        dragging = false;
    }

    private void setColor(int rgb) {
        // Writes the colour back as six uppercase hex digits. In text mode it then colours the
        // selected range with no flags and no toggle.
        hexBox.setValue(String.format("%06X", rgb));
        if (colorCommit != null) colorCommit.accept(rgb);
        else applyStyle(rgb, 0, false);
    }

    private void applyStyle(int rgb, int flags, boolean toggle) {
        // Selection bounds come from text lengths: if the text has 10 characters with 3 before and
        // 4 after the selection, the range is 3..6.
        int start = area.getSelectionBeforeText().length();
        int end = area.getText().length() - area.getSelectionAfterText().length();
        // With an empty selection the draft is left unchanged and the hint asks the user to select
        // text.
        if (end <= start) { hint = "quabetia.faction.select_text"; return; }
        draft = draft.apply(start, end, rgb, flags, toggle);
        textCommit.accept(draft);
        hint = "";
    }

    void render(GuiGraphics g, int mx, int my, float partial) {
        // Draws a mostly opaque dark backdrop with a one-pixel lighter line along the right edge.
        g.fill(0, 0, width, height, 0xEB101018);
        g.fill(width - 1, 0, width, height, 0xFF505068);
        // The title is clipped to width minus 60 so it stays clear of the Done button at width
        // minus 48.
        g.drawString(font, font.plainSubstrByWidth(I18n.get("quabetia.faction.size." + key), width - 60), 6, 10, 0xFFD700, false);
        g.drawString(font, Component.translatable("quabetia.faction.font_size"), 6, 35, 0xCCCCCC, false);
        List<FormattedCharSequence> contentLabel = font.split(Component.translatable(colorCommit == null ? "quabetia.faction.content" : "quabetia.faction.reputation_readonly"), width - 12);
        // The content label wraps, and at most three lines are drawn, 11 pixels apart.
        for (int i = 0; i < Math.min(3, contentLabel.size()); i++) g.drawString(font, contentLabel.get(i), 6, 54 + i * 11, 0xCCCCCC, false);
        if (area != null) area.render(g, mx, my);
        g.drawString(font, Component.translatable(colorCommit == null ? "quabetia.faction.selection_color" : "cnpcplus.transporter.editor.color"), 6, paletteY - 12, 0x88CCFF, false);
        sizeBox.render(g, mx, my, partial);
        hexBox.render(g, mx, my, partial);
        for (Button button : buttons) button.render(g, mx, my, partial);
        // The swatch buttons have empty labels, so the colour fills drawn after them, inset by 2
        // pixels, show on top.
        int cell = Math.min(22, (width - 12) / 8);
        for (int i = 0; i < COLORS.length; i++) {
            int cx = 6 + (i % 8) * cell, cy = paletteY + (i / 8) * 18;
            g.fill(cx + 2, cy + 2, cx + cell - 4, cy + 14, 0xFF000000 | COLORS[i]);
        }
        if (!hint.isEmpty()) g.drawString(font, font.plainSubstrByWidth(I18n.get(hint), width - 12), 6, hexY + 26, 0xFFD700, false);
    }

    /**
     * Only x is checked because the panel covers the full height.
     */
    boolean contains(double mx) { return mx >= 0 && mx < width; }

    boolean mouseClicked(double mx, double my, int button) {
        if (!contains(mx)) return false;
        // Any click inside the panel is consumed, including non-left buttons and clicks that hit
        // nothing, so it never reaches the screen behind.
        if (button != 0) return true;
        if (area != null && mx >= area.x && mx < area.x + area.width && my >= area.y && my < area.y + area.height) {
            sizeBox.setFocused(false); hexBox.setFocused(false);
            area.mouseClicked(mx, my, button);
            // The anchor is read after the area has placed its cursor. With clicked cleared and
            // dragging set, mouseDragged extends the selection from that point.
            anchor = ((TextAreaSelectionAccess) area).cnpcplus$selectionStart();
            area.clicked = false;
            dragging = true;
            return true;
        }
        // Buttons are checked first. Otherwise focus follows whichever edit box was hit, the other
        // loses it, and the text area is deactivated.
        for (Button control : buttons) if (control.mouseClicked(mx, my, button)) return true;
        boolean sizeHit = sizeBox.mouseClicked(mx, my, button);
        boolean hexHit = hexBox.mouseClicked(mx, my, button);
        sizeBox.setFocused(sizeHit); hexBox.setFocused(hexHit);
        if (area != null) { area.active = false; area.clicked = false; }
        return true;
    }

    boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (button == 0 && dragging && area != null) {
            // While the area is scrolling, the selection is left as it is.
            if (area.clickScrolling) return true;
            TextAreaSelectionAccess selection = (TextAreaSelectionAccess) area;
            int pos = selection.cnpcplus$selectionPos(mx, my);
            // The selection runs from the lower to the higher of anchor and pointer, with the
            // cursor at the pointer; dragging from 8 back to 3 selects 3..8 with the cursor at 3.
            selection.cnpcplus$select(Math.min(anchor, pos), Math.max(anchor, pos), pos);
            return true;
        }
        return sizeBox.mouseDragged(mx, my, button, dx, dy) || hexBox.mouseDragged(mx, my, button, dx, dy);
    }

    /**
     * Returns true only if a text-area drag was in progress, and always clears the area's click
     * and scroll state.
     */
    boolean mouseReleased() {
        boolean handled = dragging;
        dragging = false;
        if (area != null) { area.clicked = false; area.clickScrolling = false; }
        return handled;
    }

    boolean mouseScrolled(double mx, double my, double delta) {
        if (!contains(mx)) return false;
        // The scroll is passed to the area as vertical only, with a horizontal delta of 0.
        if (area != null) area.mouseScrolled(mx, my, 0, delta);
        return true;
    }

    void blur() { sizeBox.setFocused(false); hexBox.setFocused(false); if (area != null) { area.active = false; area.clicked = false; } }
    void tick() { if (area != null) area.tick(); }

    boolean keyPressed(int key, int scan, int modifiers) {
        // Escape closes the panel whatever has focus. Other keys go to the focused edit box, or
        // else to the active text area, and the method returns false when nothing takes them.
        if (key == GLFW.GLFW_KEY_ESCAPE) { close.run(); return true; }
        if (sizeBox.isFocused()) return sizeBox.keyPressed(key, scan, modifiers);
        if (hexBox.isFocused()) return hexBox.keyPressed(key, scan, modifiers);
        return area != null && area.active && area.keyPressed(key, scan, modifiers);
    }

    boolean charTyped(char ch, int modifiers) {
        // Characters are routed in the same order as keyPressed: size box, hex box, then the
        // active text area.
        if (sizeBox.isFocused()) return sizeBox.charTyped(ch, modifiers);
        if (hexBox.isFocused()) return hexBox.charTyped(ch, modifiers);
        return area != null && area.active && area.charTyped(ch, modifiers);
    }
}
