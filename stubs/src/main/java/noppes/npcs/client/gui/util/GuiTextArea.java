package noppes.npcs.client.gui.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

import top.cnpcplus.text.StyledText;

/** Stand-in for noppes.npcs.client.gui.util.GuiTextArea: only what quabetia calls. */
public class GuiTextArea {
    public int id, x, y, width, height;
    public boolean active, clicked, clickScrolling;
    private String text;
    private int cursor, start, end, anchor, scroll, cursorCounter;
    private Consumer<String> listener;
    private final Font font = Minecraft.getInstance().font;

    public GuiTextArea(int id, int x, int y, int width, int height, String text) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setListener(Consumer<String> listener) {
        this.listener = listener;
    }

    public String getSelectionBeforeText() {
        return text.substring(0, start);
    }

    public String getSelectionAfterText() {
        return text.substring(end);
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

    private List<int[]> lines() {
        List<int[]> lines = new ArrayList<>();
        for (int from = 0, stop; ; from = stop + 1) {
            stop = text.indexOf('\n', from);
            lines.addAll(StyledText.wrap(text, from, stop < 0 ? text.length() : stop, width - 8, font::width));
            if (stop < 0) return lines;
        }
    }

    private int lineOf(List<int[]> lines, int position) {
        int line = lines.size() - 1;
        while (line > 0 && position < lines.get(line)[0]) line--;
        return line;
    }

    protected int getSelectionPos(int mouseX, int mouseY) {
        List<int[]> lines = lines();
        int[] line = lines.get(Math.max(0, Math.min(lines.size() - 1, scroll + (mouseY - y - 4) / 11)));
        int position = line[0];
        while (position < line[1] && x + 4 + font.width(text.substring(line[0], position + 1)) - 3 < mouseX) position++;
        return position;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY) {
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, active ? 0xFFE0E0E0 : 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        List<int[]> lines = lines();
        for (int i = scroll; i < lines.size() && (i - scroll + 1) * 11 <= height - 4; i++) {
            int[] line = lines.get(i);
            int lineY = y + 4 + (i - scroll) * 11;
            if (Math.max(line[0], start) < Math.min(line[1], end)) {
                g.fill(x + 4 + font.width(text.substring(line[0], Math.max(line[0], start))), lineY - 1,
                        x + 4 + font.width(text.substring(line[0], Math.min(line[1], end))), lineY + 9, 0xFF0000FF);
            }
            drawLine(g, line[0], line[1], x + 4, lineY);
            if (active && cursorCounter / 6 % 2 == 0 && lineOf(lines, cursor) == i) {
                int cursorX = x + 4 + font.width(text.substring(line[0], cursor));
                g.fill(cursorX, lineY - 1, cursorX + 1, lineY + 9, 0xFFFFFFFF);
            }
        }
    }

    /**
     * Each line is drawn in one colour here, whereas the CustomNPCs text area can colour code
     * syntax when that is enabled.
     */
    protected void drawLine(GuiGraphics g, int from, int to, int lineX, int lineY) {
        g.drawString(font, text.substring(from, to), lineX, lineY, 0xE0E0E0, false);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        active = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        if (active) {
            anchor = getSelectionPos((int) mouseX, (int) mouseY);
            select(anchor, anchor, anchor);
            clicked = true;
        }
        return active;
    }

    // the button held since a click in the text: selects from there to the mouse
    public boolean mouseDragged(double mouseX, double mouseY) {
        int position = getSelectionPos((int) mouseX, (int) mouseY);
        if (clicked) select(Math.min(anchor, position), Math.max(anchor, position), position);
        return clicked;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll = Math.max(0, Math.min(lines().size() - 1, scroll - (int) Math.signum(scrollY)));
        return true;
    }

    protected void select(int from, int to, int position) {
        start = from;
        end = to;
        cursor = position;
    }

    protected int selectionStart() {
        return start;
    }

    public boolean charTyped(char c, int modifiers) {
        insert(Character.toString(c));
        return true;
    }

    /**
     * Only Ctrl+A, Enter, Backspace, Delete and the left and right arrows are handled, and every
     * other key returns false. The CustomNPCs text area also handles clipboard keys, undo, up and
     * down, and Home and End.
     */
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (key == GLFW.GLFW_KEY_A && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) select(0, text.length(), text.length());
        else if (key == GLFW.GLFW_KEY_ENTER) insert("\n");
        else if (key == GLFW.GLFW_KEY_BACKSPACE || key == GLFW.GLFW_KEY_DELETE) {
            if (start == end) select(Math.max(0, start - (key == GLFW.GLFW_KEY_BACKSPACE ? 1 : 0)), Math.min(text.length(), end + (key - GLFW.GLFW_KEY_BACKSPACE) / 2), start);
            insert("");
        } else if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_LEFT) {
            int position = Math.max(0, Math.min(text.length(), cursor + (key == GLFW.GLFW_KEY_RIGHT ? 1 : -1)));
            select(position, position, position);
        } else return false;
        return true;
    }

    private void insert(String value) {
        text = text.substring(0, start) + value + text.substring(end);
        int position = start + value.length();
        select(position, position, position);
        int line = lineOf(lines(), position);
        scroll = Math.max(Math.min(scroll, line), line - (height - 8) / 11 + 1);
        if (listener != null) listener.accept(text);
    }
}
