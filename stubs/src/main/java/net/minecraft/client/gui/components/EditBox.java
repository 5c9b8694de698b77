/*
 * A focused, visible, editable box takes typed characters and editing keys, drops section signs
 * and control characters and keeps at most maxLength characters; each change that passes the
 * filter goes to the responder.
 */
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/** Stand-in for net.minecraft.client.gui.components.EditBox: a one-line text field that really edits. */
public class EditBox extends AbstractWidget {
    private static final ResourceLocation FIELD = ResourceLocation.withDefaultNamespace("widget/text_field");
    private static final ResourceLocation FIELD_FOCUSED =
            ResourceLocation.withDefaultNamespace("widget/text_field_highlighted");
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94151_(Consumer<String> responder) {
        setResponder(responder);
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorTo(value.length(), false);
        changed();
    }

    public void m_94144_(String text) {
        setValue(text);
    }

    public String getValue() {
        return value;
    }

    public String m_94155_() {
        return getValue();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            moveCursorTo(Math.min(cursorPos, length), false);
            changed();
        }
    }

    public void m_94199_(int length) {
        setMaxLength(length);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void m_257771_(Component hint) {
        setHint(hint);
    }

    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    /** 1.20 tick (cursor blink); the cursor here does not blink. */
    public void m_94120_() {
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private void moveCursorTo(int pos, boolean extendSelection) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!extendSelection) highlightPos = cursorPos;
        displayPos = Math.min(displayPos, cursorPos);
        while (displayPos < cursorPos && font.width(value.substring(displayPos, cursorPos)) > innerWidth()) {
            displayPos++;
        }
    }

    /**
     * Always assumes a border, where the game's EditBox uses the full width for a box without one.
     */
    private int innerWidth() {
        return width - 8;
    }

    private void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        StringBuilder allowed = new StringBuilder();
        text.codePoints().filter(c -> c != '\u00a7' && c >= ' ' && c != 127).forEach(allowed::appendCodePoint);
        int room = maxLength - value.length() + (end - start);
        String added = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        String next = value.substring(0, start) + added + value.substring(end);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start + added.length(), false);
        changed();
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        String next = value.substring(0, start) + value.substring(end);
        if (start == end || !filter.test(next)) return;
        value = next;
        moveCursorTo(start, false);
        changed();
    }

    /**
     * Only Ctrl+A, Backspace, Delete, the arrows, Home and End are handled: there is no clipboard
     * copy, paste or cut and no word jump or word delete with Ctrl, which the game's EditBox has.
     */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean shift = Screen.hasShiftDown();
        if (key == GLFW.GLFW_KEY_A && Screen.hasControlDown() && !shift) {
            moveCursorTo(value.length(), false);
            highlightPos = 0;
            return true;
        }
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursorPos + 1, shift);
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursorPos - 1, shift);
            case GLFW.GLFW_KEY_HOME -> moveCursorTo(0, shift);
            case GLFW.GLFW_KEY_END -> moveCursorTo(value.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!canConsumeInput() || c == '\u00a7' || c < ' ' || c == 127) return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX() - 4;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        moveCursorTo(font.plainSubstrByWidth(shown, offset).length() + displayPos, Screen.hasShiftDown());
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(isFocused() ? FIELD_FOCUSED : FIELD, getX(), getY(), width, height);
        int color = editable ? textColor : 0x707070;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        int textX = getX() + 4;
        int textY = getY() + (height - 8) / 2;
        if (!shown.isEmpty()) graphics.drawString(font, shown, textX, textY, color);
        if (hint != null && shown.isEmpty() && !isFocused()) graphics.drawString(font, hint, textX, textY, color);
        if (!isFocused()) return;
        int cursorX = textX + font.width(shown.substring(0, Math.min(shown.length(), cursorPos - displayPos)));
        if (cursorPos == value.length()) graphics.drawString(font, "_", cursorX, textY, color);
        else graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFFD0D0D0);
        if (highlightPos != cursorPos) {
            int other = Math.max(displayPos, Math.min(displayPos + shown.length(), highlightPos));
            int otherX = textX + font.width(shown.substring(0, other - displayPos));
            graphics.fill(Math.min(cursorX, otherX), textY - 1, Math.max(cursorX, otherX), textY + 10, 0xFF0000FF);
        }
    }
}
