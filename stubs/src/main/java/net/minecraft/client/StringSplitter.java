package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Stand-in for net.minecraft.client.StringSplitter: word-wraps text by the font's widths. */
public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) {
        this.font = font;
    }

    /** Lines of at most maxWidth pixels, broken after the last space that fits, or inside a word too long. */
    public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        for (String rest : text.split("\n", -1)) {
            while (font.width(rest) > maxWidth) {
                String head = font.plainSubstrByWidth(rest, maxWidth);
                int space = rest.startsWith(" ", head.length()) ? head.length() : head.lastIndexOf(' ');
                int cut = space > 0 ? space : Math.max(head.length(), rest.offsetByCodePoints(0, 1));
                lines.add(FormattedText.of(rest.substring(0, cut)));
                rest = rest.substring(space > 0 ? cut + 1 : cut);
            }
            lines.add(FormattedText.of(rest));
        }
        return lines;
    }
}
