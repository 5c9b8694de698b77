package top.cnpcplus.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

// Plain text with style spans (colour and bold/underline/italic per character). spans() is "start,end,color,flags"
// runs joined by ';' (color RRGGBB or '-'; flags 1 bold, 2 underline, 4 italic); only styled runs are listed.
/** Stand-in for top.cnpcplus.text.StyledText: only what quabetia calls. */
public final class StyledText {
    public static final int BOLD = 1;
    public static final int UNDERLINE = 2;
    public static final int ITALIC = 4;
    private static final String LEGACY_CODES = "0123456789abcdef";
    private static final int[] LEGACY_COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00,
            0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    private final String text;
    private final int[] colors;
    private final int[] flags;

    /** The text with its spans as spans() writes them (unreadable runs are skipped). */
    public StyledText(String text, String spans) {
        this.text = text == null ? "" : text;
        colors = new int[this.text.length()];
        flags = new int[this.text.length()];
        Arrays.fill(colors, -1);
        for (String run : spans == null ? new String[0] : spans.split(";")) {
            String[] parts = run.split(",");
            if (parts.length != 4) continue;
            try {
                int start = Math.max(0, Integer.parseInt(parts[0]));
                int end = Math.min(this.text.length(), Integer.parseInt(parts[1]));
                int color = parts[2].equals("-") ? -1 : Integer.parseInt(parts[2], 16);
                int flag = Integer.parseInt(parts[3]);
                for (int i = start; i < end; i++) {
                    colors[i] = color;
                    flags[i] = flag;
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private StyledText(String text, int[] colors, int[] flags) {
        this.text = text;
        this.colors = colors;
        this.flags = flags;
    }

    public String text() {
        return text;
    }

    public String spans() {
        StringBuilder out = new StringBuilder();
        for (int start = 0, end; start < text.length(); start = end) {
            end = start + 1;
            while (end < text.length() && colors[end] == colors[start] && flags[end] == flags[start]) end++;
            if (colors[start] < 0 && flags[start] == 0) continue;
            if (out.length() > 0) out.append(';');
            out.append(start).append(',').append(end).append(',')
                    .append(colors[start] < 0 ? "-" : String.format("%06X", colors[start])).append(',').append(flags[start]);
        }
        return out.toString();
    }

    /** The text with its legacy '§' format codes taken out and turned into styles (spans win over codes). */
    public StyledText legacy() {
        StringBuilder out = new StringBuilder();
        List<Integer> outColors = new ArrayList<>();
        List<Integer> outFlags = new ArrayList<>();
        int color = -1;
        int flag = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                int index = LEGACY_CODES.indexOf(code);
                if (index >= 0) {
                    color = LEGACY_COLORS[index];
                    flag = 0;
                } else if (code == 'l') flag |= BOLD;
                else if (code == 'n') flag |= UNDERLINE;
                else if (code == 'o') flag |= ITALIC;
                else if (code == 'r') {
                    color = -1;
                    flag = 0;
                }
                continue;
            }
            if (c == '\u00a7') continue;
            out.append(c);
            outColors.add(colors[i] >= 0 ? colors[i] : color);
            outFlags.add(flags[i] | flag);
        }
        return new StyledText(out.toString(), outColors.stream().mapToInt(Integer::intValue).toArray(),
                outFlags.stream().mapToInt(Integer::intValue).toArray());
    }

    /** The text changed to the value: unchanged ends keep their styles, new characters take their left neighbour's. */
    public StyledText edit(String value) {
        int prefix = 0;
        int max = Math.min(text.length(), value.length());
        while (prefix < max && text.charAt(prefix) == value.charAt(prefix)) prefix++;
        int suffix = 0;
        while (suffix < max - prefix
                && text.charAt(text.length() - 1 - suffix) == value.charAt(value.length() - 1 - suffix)) suffix++;
        int[] newColors = new int[value.length()];
        int[] newFlags = new int[value.length()];
        int from = prefix > 0 ? prefix - 1 : prefix < text.length() ? prefix : -1;
        for (int i = 0; i < value.length(); i++) {
            int source = i < prefix ? i : i >= value.length() - suffix ? i - value.length() + text.length() : from;
            newColors[i] = source < 0 ? -1 : colors[source];
            newFlags[i] = source < 0 ? 0 : flags[source];
        }
        return new StyledText(value, newColors, newFlags);
    }

    /**
     * Styles the characters start..end: rgb >= 0 sets the colour, -2 clears it, -1 leaves it. With toggle, the flags
     * are switched off if every character has them and on otherwise (no flags: all flags cleared); without, added.
     */
    public StyledText apply(int start, int end, int rgb, int flag, boolean toggle) {
        start = Math.max(0, start);
        end = Math.min(text.length(), end);
        int[] newColors = colors.clone();
        int[] newFlags = flags.clone();
        boolean all = true;
        for (int i = start; i < end; i++) all &= (flags[i] & flag) == flag;
        for (int i = start; i < end; i++) {
            if (rgb >= 0) newColors[i] = rgb & 0xFFFFFF;
            else if (rgb == -2) newColors[i] = -1;
            if (toggle && flag == 0) newFlags[i] = 0;
            else if (toggle && all) newFlags[i] &= ~flag;
            else newFlags[i] |= flag;
        }
        return new StyledText(text, newColors, newFlags);
    }

    /** The characters start..end as a component, one styled part per run. */
    public MutableComponent component(int start, int end) {
        MutableComponent result = Component.literal("");
        for (int from = start, to; from < end; from = to) {
            to = from + 1;
            while (to < end && colors[to] == colors[from] && flags[to] == flags[from]) to++;
            Style style = Style.EMPTY;
            if (colors[from] >= 0) style = style.withColor(colors[from]);
            if ((flags[from] & BOLD) != 0) style = style.withBold(true);
            if ((flags[from] & UNDERLINE) != 0) style = style.withUnderlined(true);
            if ((flags[from] & ITALIC) != 0) style = style.withItalic(true);
            result.append(Component.literal(text.substring(from, to)).setStyle(style));
        }
        return result;
    }

    /** The text wrapped to the width (line breaks kept, words kept whole where they fit). */
    public List<Line> lines(int width, Measure measure) {
        List<Line> lines = new ArrayList<>();
        int paragraph = 0;
        while (true) {
            int stop = text.indexOf('\n', paragraph);
            int end = stop < 0 ? text.length() : stop;
            for (int[] range : wrap(text, paragraph, end, width, measure)) lines.add(new Line(this, range[0], range[1]));
            if (stop < 0) return lines;
            paragraph = stop + 1;
        }
    }

    /** Greedy wrap of text[start..end) (no line breaks in it) into ranges no wider than the width. */
    public static List<int[]> wrap(String text, int start, int end, int width, Measure measure) {
        List<int[]> ranges = new ArrayList<>();
        int from = start;
        do {
            int to = from;
            while (to < end && measure.width(text.substring(from, to + 1)) <= width) to++;
            if (to == from && to < end) to++;
            if (to < end) {
                int space = text.lastIndexOf(' ', to - 1);
                if (text.charAt(to) == ' ') to++;
                else if (space >= from) to = space + 1;
            }
            ranges.add(new int[]{from, to});
            from = to;
        } while (from < end);
        return ranges;
    }

    /** Measures the drawn width of plain text. */
    public interface Measure {
        float width(String text);
    }

    /** One wrapped line: the characters start..end of the text. */
    public record Line(StyledText text, int start, int end) {
        public MutableComponent component() {
            return text.component(start, end);
        }
    }
}
