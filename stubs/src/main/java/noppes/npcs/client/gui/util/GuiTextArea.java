package noppes.npcs.client.gui.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import top.cnpcplus.text.StyledText;

// A multi-line text editor. Typing, Enter, Backspace/Delete, arrows (Shift extends the selection), Home/End,
// Ctrl+A/C/X/V; a click places the cursor and holding the button (clicked) while the mouse moves selects; the wheel
// or the bar at the right scrolls.
/** Stand-in for noppes.npcs.client.gui.util.GuiTextArea: only what quabetia calls. */
public class GuiTextArea {
    public static final int LINE_HEIGHT = 11;
    private static String clipboard = "";

    public int id;
    public int x;
    public int y;
    public int width;
    public int height;
    /** Focused: keys and characters go to the text. */
    public boolean active;
    /** The mouse button is held after a click in the text: moving the mouse selects. */
    public boolean clicked;
    /** The mouse button is held on the scroll bar: moving the mouse scrolls. */
    public boolean clickScrolling;
    public boolean enabled = true;
    private String text;
    private int cursorPosition;
    private int startSelection;
    private int endSelection;
    private int scrolledLine;
    /** Where the click or Shift selection started. */
    private int anchor;
    private int cursorCounter;
    private Consumer<String> listener;
    private final Font font = Minecraft.getInstance().font;

    public GuiTextArea(int id, int x, int y, int width, int height, String text) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text == null ? "" : text.replace("\r\n", "\n");
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value == null ? "" : value.replace("\r\n", "\n");
        cursorPosition = startSelection = endSelection = Math.min(cursorPosition, text.length());
        if (listener != null) listener.accept(text);
    }

    /** Called with the new text after every change. */
    public void setListener(Consumer<String> listener) {
        this.listener = listener;
    }

    public String getSelectionBeforeText() {
        return text.substring(0, startSelection);
    }

    public String getSelectionAfterText() {
        return text.substring(endSelection);
    }

    public String getSelectedText() {
        return text.substring(startSelection, endSelection);
    }

    public boolean isFocused() {
        return active;
    }

    public void setFocused(boolean focused) {
        active = focused;
    }

    public void tick() {
        cursorCounter++;
    }

    /** The wrapped lines as [start, end) character ranges. */
    protected List<int[]> lines() {
        List<int[]> lines = new ArrayList<>();
        int paragraph = 0;
        while (true) {
            int stop = text.indexOf('\n', paragraph);
            lines.addAll(StyledText.wrap(text, paragraph, stop < 0 ? text.length() : stop, width - 14, font::width));
            if (stop < 0) return lines;
            paragraph = stop + 1;
        }
    }

    private int visibleLines() {
        return Math.max(1, (height - 8) / LINE_HEIGHT);
    }

    private int lineOf(List<int[]> lines, int position) {
        for (int i = lines.size() - 1; i > 0; i--) if (position >= lines.get(i)[0]) return i;
        return 0;
    }

    /** The character index at the mouse position (mixin invoker target). */
    protected int getSelectionPos(int mouseX, int mouseY) {
        List<int[]> lines = lines();
        int line = Math.max(0, Math.min(lines.size() - 1, scrolledLine + (mouseY - y - 4) / LINE_HEIGHT));
        if (mouseY < y + 4) line = Math.max(0, scrolledLine - 1);
        int[] range = lines.get(line);
        int position = range[0];
        while (position < range[1] && x + 4 + font.width(text.substring(range[0], position))
                + font.width(text.substring(position, position + 1)) / 2 < mouseX) {
            position++;
        }
        return position;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY) {
        if (clicked || clickScrolling) mouseDragged(mouseX, mouseY);
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, active ? 0xFFE0E0E0 : 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        List<int[]> lines = lines();
        for (int i = scrolledLine; i < lines.size() && i < scrolledLine + visibleLines(); i++) {
            int[] range = lines.get(i);
            int lineY = y + 4 + (i - scrolledLine) * LINE_HEIGHT;
            int from = Math.max(range[0], startSelection);
            int to = Math.min(range[1], endSelection);
            if (from < to) {
                g.fill(x + 4 + font.width(text.substring(range[0], from)), lineY - 1,
                        x + 4 + font.width(text.substring(range[0], to)), lineY + 9, 0xFF0000FF);
            }
            drawLine(g, range[0], range[1], x + 4, lineY);
            if (active && cursorCounter / 6 % 2 == 0 && lineOf(lines, cursorPosition) == i) {
                int cursorX = x + 4 + font.width(text.substring(range[0], cursorPosition));
                g.fill(cursorX, lineY - 1, cursorX + 1, lineY + 9, 0xFFFFFFFF);
            }
        }
        if (lines.size() > visibleLines()) {
            int track = height - 4;
            int thumb = Math.max(8, track * visibleLines() / lines.size());
            int thumbY = y + 2 + (track - thumb) * scrolledLine / Math.max(1, lines.size() - visibleLines());
            g.fill(x + width - 6, y + 2, x + width - 2, y + height - 2, 0xFF303030);
            g.fill(x + width - 6, thumbY, x + width - 2, thumbY + thumb, 0xFFA0A0A0);
        }
    }

    /** Draws the characters start..end of the text at x, y. */
    protected void drawLine(GuiGraphics g, int start, int end, int lineX, int lineY) {
        g.drawString(font, text.substring(start, end), lineX, lineY, enabled ? 0xE0E0E0 : 0x707070, false);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        active = enabled && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        if (!active) return false;
        if (mouseX >= x + width - 8 && lines().size() > visibleLines()) {
            clickScrolling = true;
            scrollTo(mouseY);
        } else {
            anchor = getSelectionPos((int) mouseX, (int) mouseY);
            select(anchor, anchor, anchor);
            clicked = true;
        }
        return true;
    }

    /** The mouse moved with the button held: selects from the click to the mouse, or scrolls. */
    public boolean mouseDragged(double mouseX, double mouseY) {
        if (clickScrolling) scrollTo(mouseY);
        else if (clicked) {
            int position = getSelectionPos((int) mouseX, (int) mouseY);
            select(Math.min(anchor, position), Math.max(anchor, position), position);
        }
        return clicked || clickScrolling;
    }

    public void mouseReleased() {
        clicked = false;
        clickScrolling = false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) return false;
        scrolledLine = Math.max(0, Math.min(lines().size() - visibleLines(), scrolledLine - (int) Math.signum(scrollY) * 2));
        return true;
    }

    private void scrollTo(double mouseY) {
        int max = Math.max(0, lines().size() - visibleLines());
        scrolledLine = (int) Math.max(0, Math.min(max, Math.round((mouseY - y) / Math.max(1, height) * max)));
    }

    /** Selects start..end with the cursor at the given position. */
    protected void select(int start, int end, int cursor) {
        startSelection = Math.max(0, Math.min(text.length(), start));
        endSelection = Math.max(startSelection, Math.min(text.length(), end));
        cursorPosition = Math.max(0, Math.min(text.length(), cursor));
    }

    protected int selectionStart() {
        return startSelection;
    }

    public boolean charTyped(char c, int modifiers) {
        if (!active || !enabled || c < ' ' || c == 127) return false;
        insert(Character.toString(c));
        return true;
    }

    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!active || !enabled) return false;
        boolean control = (modifiers & 2) != 0 || Screen.hasControlDown();
        boolean shift = (modifiers & 1) != 0 || Screen.hasShiftDown();
        if (control && key == 65) select(0, text.length(), text.length());
        else if (control && key == 67) clipboard = getSelectedText();
        else if (control && key == 88) {
            clipboard = getSelectedText();
            insert("");
        } else if (control && key == 86) insert(clipboard);
        else if (key == 257 || key == 335) insert("\n");
        else if (key == 258) insert("    ");
        else if (key == 259) {
            if (startSelection == endSelection && startSelection > 0) select(startSelection - 1, endSelection, startSelection);
            insert("");
        } else if (key == 261) {
            if (startSelection == endSelection && endSelection < text.length()) select(startSelection, endSelection + 1, startSelection);
            insert("");
        } else if (key == 262 || key == 263) move(cursorPosition + (key == 262 ? 1 : -1), shift);
        else if (key == 264 || key == 265) move(verticalMove(key == 264 ? 1 : -1), shift);
        else if (key == 268 || key == 269) {
            int[] line = lines().get(lineOf(lines(), cursorPosition));
            move(key == 268 ? line[0] : line[1], shift);
        } else return false;
        return true;
    }

    private int verticalMove(int direction) {
        List<int[]> lines = lines();
        int line = lineOf(lines, cursorPosition);
        int target = Math.max(0, Math.min(lines.size() - 1, line + direction));
        if (target == line) return direction > 0 ? text.length() : 0;
        int column = cursorPosition - lines.get(line)[0];
        return Math.min(lines.get(target)[0] + column, lines.get(target)[1]);
    }

    private void move(int position, boolean extend) {
        position = Math.max(0, Math.min(text.length(), position));
        if (!extend || startSelection == endSelection) anchor = cursorPosition;
        if (extend) select(Math.min(anchor, position), Math.max(anchor, position), position);
        else select(position, position, position);
        reveal();
    }

    /** Replaces the selection with the value and puts the cursor after it. */
    private void insert(String value) {
        int position = startSelection + value.length();
        text = text.substring(0, startSelection) + value + text.substring(endSelection);
        select(position, position, position);
        reveal();
        if (listener != null) listener.accept(text);
    }

    private void reveal() {
        int line = lineOf(lines(), cursorPosition);
        if (line < scrolledLine) scrolledLine = line;
        else if (line >= scrolledLine + visibleLines()) scrolledLine = line - visibleLines() + 1;
    }
}
