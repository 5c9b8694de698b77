package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

/** Stand-in for net.minecraft.util.FormattedCharSequence: hands styled code points to a sink until it says stop. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                if (!sink.accept(i, style, codePoint)) {
                    return false;
                }
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence part : parts) {
                if (!part.accept(sink)) {
                    return false;
                }
            }
            return true;
        };
    }
}
