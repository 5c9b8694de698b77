package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Stand-in for net.minecraft.network.chat.MutableComponent: a literal text or a translation key with arguments. */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style value) {
        style = value;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        return append(sibling);
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent m_130946_(String literal) {
        return append(literal);
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        return withStyle(format);
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = plainCopy();
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        Optional<T> result = text != null ? consumer.accept(own, text) : visitTranslation(consumer, own);
        for (Component sibling : siblings) {
            if (result.isPresent()) {
                return result;
            }
            result = sibling.visit(consumer, own);
        }
        return result;
    }

    /** The translated template with %s and %n$s filled by the arguments (components keep their style); %% is %. */
    private <T> Optional<T> visitTranslation(StyledContentConsumer<T> consumer, Style own) {
        String template = Language.getInstance().getOrDefault(key);
        Matcher m = FORMAT.matcher(template);
        int at = 0;
        int next = 0;
        List<FormattedText> parts = new ArrayList<>();
        try {
            while (m.find()) {
                if (m.start() > at) {
                    parts.add(FormattedText.of(template.substring(at, m.start())));
                }
                at = m.end();
                if (m.group(2).equals("%") && m.group(1) == null) {
                    parts.add(FormattedText.of("%"));
                } else if (m.group(2).equals("s")) {
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    parts.add(argument(index));
                } else {
                    throw new IllegalArgumentException("Unsupported format: '" + m.group() + "'");
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            parts = List.of(FormattedText.of(template));
            at = template.length();
        }
        if (at < template.length()) {
            parts.add(FormattedText.of(template.substring(at)));
        }
        for (FormattedText part : parts) {
            Optional<T> result = part.visit(consumer, own);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    private FormattedText argument(int index) {
        Object arg = args[index];
        return arg instanceof Component component ? component : FormattedText.of(String.valueOf(arg));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
            && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return (text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
            + (style.isEmpty() ? "" : "[style=" + style + "]") + (siblings.isEmpty() ? "" : siblings);
    }
}
