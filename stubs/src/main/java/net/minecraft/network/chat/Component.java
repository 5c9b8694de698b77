package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.FormattedCharSequence;

/** Stand-in for net.minecraft.network.chat.Component: literal or translatable text with a style and siblings. */
public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** A mutable copy with the same content, style and siblings. */
    MutableComponent copy();

    default MutableComponent m_6881_() {
        return copy();
    }

    /** A mutable copy of the content alone, without style or siblings. */
    MutableComponent plainCopy();

    /** The text as styled characters, for drawing. */
    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((style, text) -> {
            parts.add(FormattedCharSequence.forward(text, style));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237113_(String text) {
        return literal(text);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return translatable(key);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return translatable(key, args);
    }
}
