package net.minecraft.network.chat;

import java.util.Optional;

/** Stand-in for net.minecraft.network.chat.FormattedText: text made of styled pieces. */
public interface FormattedText {
    FormattedText EMPTY = new FormattedText() {
        @Override
        public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
            return Optional.empty();
        }
    };

    /** Hands each piece with its style (over the given one) to the consumer until it returns a value. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    static FormattedText of(String text) {
        return of(text, Style.EMPTY);
    }

    static FormattedText of(String text, Style own) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return consumer.accept(own.applyTo(style), text);
            }
        };
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
