package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for net.minecraft.nbt.TagParser: parses SNBT as Minecraft writes it. */
public class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses one compound; anything but whitespace after it is an error. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readStruct();
        parser.skipWhitespace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        return parseTag(text);
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, text, pos);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean canRead() {
        return pos < text.length();
    }

    private char peek() {
        return text.charAt(pos);
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private static boolean unquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readUnquoted() {
        int start = pos;
        while (canRead() && unquotedChar(peek())) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = text.charAt(pos++);
            if (escaped) {
                if (c != quote && c != '\\') {
                    pos--;
                    throw error("Invalid escape sequence '" + c + "' in quoted string");
                }
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected key");
        }
        String key = peek() == '"' || peek() == '\'' ? readQuoted() : readUnquoted();
        if (key.isEmpty()) {
            throw error("Expected key");
        }
        return key;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected value");
        }
        char c = peek();
        if (c == '{') {
            return readStruct();
        }
        if (c == '[') {
            return readList();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        int start = pos;
        String word = readUnquoted();
        if (word.isEmpty()) {
            pos = start;
            throw error("Expected value");
        }
        return typed(word);
    }

    private static Tag typed(String word) {
        try {
            if (FLOAT.matcher(word).matches()) {
                return FloatTag.valueOf(Float.parseFloat(word.substring(0, word.length() - 1)));
            }
            if (BYTE.matcher(word).matches()) {
                return ByteTag.valueOf(Byte.parseByte(word.substring(0, word.length() - 1)));
            }
            if (LONG.matcher(word).matches()) {
                return LongTag.valueOf(Long.parseLong(word.substring(0, word.length() - 1)));
            }
            if (SHORT.matcher(word).matches()) {
                return ShortTag.valueOf(Short.parseShort(word.substring(0, word.length() - 1)));
            }
            if (INT.matcher(word).matches()) {
                return IntTag.valueOf(Integer.parseInt(word));
            }
            if (DOUBLE.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word.substring(0, word.length() - 1)));
            }
            if (DOUBLE_NO_SUFFIX.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word));
            }
            if (word.equalsIgnoreCase("true")) {
                return ByteTag.ONE;
            }
            if (word.equalsIgnoreCase("false")) {
                return ByteTag.ZERO;
            }
        } catch (NumberFormatException e) {
            // out of range: kept as text, as Minecraft does
        }
        return StringTag.valueOf(word);
    }

    private CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            String key = readKey();
            expect(':');
            tag.put(key, readValue());
            if (!separator()) {
                break;
            }
            if (!canRead()) {
                throw error("Expected key");
            }
        }
        expect('}');
        return tag;
    }

    private boolean separator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            pos++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private Tag readList() throws CommandSyntaxException {
        if (pos + 2 < text.length() && text.charAt(pos + 2) == ';' && text.charAt(pos + 1) != '"' && text.charAt(pos + 1) != '\'') {
            return readArray();
        }
        expect('[');
        skipWhitespace();
        ListTag list = new ListTag();
        while (canRead() && peek() != ']') {
            int start = pos;
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.getElementType()) {
                pos = start;
                throw error("Can't insert " + value.getId() + " into list of " + list.getElementType());
            }
            list.add(value);
            if (!separator()) {
                break;
            }
            if (!canRead()) {
                throw error("Expected value");
            }
        }
        expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        pos++;
        char type = text.charAt(pos);
        pos += 2;
        // Only int arrays are accepted here; Minecraft's parser also reads B byte arrays and L
        // long arrays.
        if (type != 'I') {
            pos -= 2;
            throw error("Invalid array type '" + type + "'");
        }
        skipWhitespace();
        List<Integer> values = new ArrayList<>();
        while (canRead() && peek() != ']') {
            int start = pos;
            Tag value = readValue();
            if (value.getId() != Tag.TAG_INT) {
                pos = start;
                throw error("Can't insert " + value.getId() + " into an int array");
            }
            values.add(((IntTag) value).getAsInt());
            if (!separator()) {
                break;
            }
            if (!canRead()) {
                throw error("Expected value");
            }
        }
        expect(']');
        return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
    }
}
