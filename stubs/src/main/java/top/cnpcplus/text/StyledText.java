package top.cnpcplus.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Stand-in for top.cnpcplus.text.StyledText: only what quabetia calls. */
public final class StyledText {
    private static final String CODES = "0123456789abcdef";
    private static final int[] RGB = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    private final String text;
    // per character: colour (-1 none) and flags (1 bold, 2 underline, 4 italic)
    private final int[] colors, flags;

    // spans: "start,end,RRGGBB or -,flags" runs joined by ';'
    public StyledText(String text, String spans) {
        this(text, new int[text.length()], new int[text.length()]);
        Arrays.fill(colors, -1);
        for (String run : spans.isEmpty() ? new String[0] : spans.split(";")) {
            String[] p = run.split(",");
            for (int i = Integer.parseInt(p[0]); i < Math.min(text.length(), Integer.parseInt(p[1])); i++) {
                colors[i] = p[2].equals("-") ? -1 : Integer.parseInt(p[2], 16);
                flags[i] = Integer.parseInt(p[3]);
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
        for (int from = 0, to; from < text.length(); from = to) {
            to = runEnd(from, text.length());
            if (colors[from] < 0 && flags[from] == 0) continue;
            out.append(out.length() > 0 ? ";" : "").append(from).append(',').append(to).append(',')
                    .append(colors[from] < 0 ? "-" : String.format("%06X", colors[from])).append(',').append(flags[from]);
        }
        return out.toString();
    }

    private int runEnd(int from, int limit) {
        int to = from + 1;
        while (to < limit && colors[to] == colors[from] && flags[to] == flags[from]) to++;
        return to;
    }

    // the legacy '\u00a7' codes taken out of the text and turned into styles
    public StyledText legacy() {
        StringBuilder out = new StringBuilder();
        int[] newColors = new int[text.length()], newFlags = new int[text.length()];
        int color = -1, flag = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                if (CODES.indexOf(code) >= 0 || code == 'r') {
                    color = code == 'r' ? -1 : RGB[CODES.indexOf(code)];
                    flag = 0;
                } else flag |= code == 'l' ? 1 : code == 'n' ? 2 : code == 'o' ? 4 : 0;
                continue;
            }
            newColors[out.length()] = colors[i] >= 0 ? colors[i] : color;
            newFlags[out.length()] = flags[i] | flag;
            out.append(text.charAt(i));
        }
        return new StyledText(out.toString(), Arrays.copyOf(newColors, out.length()), Arrays.copyOf(newFlags, out.length()));
    }

    // the text changed to value: unchanged ends keep their styles, new characters take their left neighbour's
    public StyledText edit(String value) {
        int max = Math.min(text.length(), value.length()), prefix = 0, suffix = 0;
        while (prefix < max && text.charAt(prefix) == value.charAt(prefix)) prefix++;
        while (suffix < max - prefix && text.charAt(text.length() - 1 - suffix) == value.charAt(value.length() - 1 - suffix)) suffix++;
        int[] newColors = new int[value.length()], newFlags = new int[value.length()];
        int from = prefix > 0 ? prefix - 1 : prefix < text.length() ? prefix : -1;
        for (int i = 0; i < value.length(); i++) {
            int source = i < prefix ? i : i >= value.length() - suffix ? i - value.length() + text.length() : from;
            newColors[i] = source < 0 ? -1 : colors[source];
            newFlags[i] = source < 0 ? 0 : flags[source];
        }
        return new StyledText(value, newColors, newFlags);
    }

    // rgb >= 0 sets the colour, -2 clears it, -1 keeps it; toggle switches the flags (none: clears all), else adds them
    public StyledText apply(int from, int to, int rgb, int flag, boolean toggle) {
        int[] newColors = colors.clone(), newFlags = flags.clone();
        boolean all = true;
        for (int i = from; i < to; i++) all &= (flags[i] & flag) == flag;
        for (int i = from; i < to; i++) {
            newColors[i] = rgb >= 0 ? rgb : rgb == -2 ? -1 : colors[i];
            newFlags[i] = toggle && flag == 0 ? 0 : toggle && all ? flags[i] & ~flag : flags[i] | flag;
        }
        return new StyledText(text, newColors, newFlags);
    }

    public MutableComponent component(int from, int to) {
        MutableComponent result = Component.literal("");
        for (int end; from < to; from = end) {
            end = runEnd(from, to);
            Style style = colors[from] >= 0 ? Style.EMPTY.withColor(colors[from]) : Style.EMPTY;
            style = style.withBold((flags[from] & 1) != 0).withUnderlined((flags[from] & 2) != 0).withItalic((flags[from] & 4) != 0);
            result.append(Component.literal(text.substring(from, end)).setStyle(style));
        }
        return result;
    }

    public List<Line> lines(int width, Measure measure) {
        List<Line> lines = new ArrayList<>();
        for (int from = 0, stop; ; from = stop + 1) {
            stop = text.indexOf('\n', from);
            for (int[] range : wrap(text, from, stop < 0 ? text.length() : stop, width, measure)) {
                lines.add(new Line(this, range[0], range[1]));
            }
            if (stop < 0) return lines;
        }
    }

    // greedy wrap of text[from, to) (no line breaks in it), breaking after spaces where it can
    public static List<int[]> wrap(String text, int from, int to, int width, Measure measure) {
        List<int[]> ranges = new ArrayList<>();
        do {
            int end = from;
            while (end < to && measure.width(text.substring(from, end + 1)) <= width) end++;
            if (end == from && end < to) end++;
            int space = text.lastIndexOf(' ', end - 1);
            if (end < to && text.charAt(end) == ' ') end++;
            else if (end < to && space >= from) end = space + 1;
            ranges.add(new int[]{from, end});
            from = end;
        } while (from < to);
        return ranges;
    }

    public interface Measure {
        float width(String text);
    }

    public record Line(StyledText text, int start, int end) {
        public MutableComponent component() {
            return text.component(start, end);
        }
    }
}
