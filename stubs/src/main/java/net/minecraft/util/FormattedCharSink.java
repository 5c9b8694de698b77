package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for net.minecraft.util.FormattedCharSink: receives one styled code point; false stops. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
