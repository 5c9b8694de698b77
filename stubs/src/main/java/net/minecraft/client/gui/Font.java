package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Stand-in for net.minecraft.client.gui.Font: a fixed width of 6 pixels a character, 9 a line. */
public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(this);

    /** Width in pixels; formatting codes (the section sign and the character after it) take none. */
    public int width(String text) {
        String plain = strip(text);
        return plain.codePointCount(0, plain.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int m_92852_(FormattedText text) {
        return width(text);
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int width) {
        int used = 0;
        int i = 0;
        while (i < text.length()) {
            int c = text.codePointAt(i);
            int next = i + Character.charCount(c);
            if (c == '\u00a7' && next < text.length()) {
                i = next + Character.charCount(text.codePointAt(next));
                continue;
            }
            if (used + CHAR_WIDTH > width) break;
            used += CHAR_WIDTH;
            i = next;
        }
        return text.substring(0, i);
    }

    public String m_92834_(String text, int width) {
        return plainSubstrByWidth(text, width);
    }

    public List<FormattedCharSequence> split(FormattedText text, int width) {
        return splitter.splitLines(text.getString(), width, Style.EMPTY).stream()
                .map(line -> FormattedCharSequence.forward(line.getString(), Style.EMPTY)).toList();
    }

    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        return split(text, width);
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    /** The characters of a sequence as a string. */
    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((position, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    /** The text without formatting codes. */
    static String strip(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
