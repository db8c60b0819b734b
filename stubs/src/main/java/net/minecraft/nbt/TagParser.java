// Stand-in for Minecraft's TagParser (not the real game).
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the SNBT subset written by the stand-in tags: compounds, lists, quoted strings, ints. */
public final class TagParser {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9_.+-]+");
    private static final Pattern INTEGER = Pattern.compile("-?[0-9]+");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses text whose top level must be a compound, with nothing but whitespace after it. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        if (text == null) {
            throw new CommandSyntaxException("No text to parse");
        }
        TagParser p = new TagParser(text);
        CompoundTag tag = p.readCompound();
        p.skipSpace();
        if (p.pos < text.length()) {
            throw p.error("Unexpected trailing text");
        }
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipSpace();
        char c = pos < text.length() ? text.charAt(pos) : 0;
        if (c == '{') {
            return readCompound();
        } else if (c == '[') {
            return readList();
        } else if (c == '"') {
            return StringTag.valueOf(readQuoted());
        }
        // A bare token must be an int here; the game also reads bare words as strings,
        // single-quoted strings, decimals and suffixed numbers like 1b or 2L.
        String digits = scan(INTEGER, "Expected value");
        try {
            return IntTag.valueOf(Integer.parseInt(digits));
        } catch (NumberFormatException e) {
            throw error("Integer out of range");
        }
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (!accept('}')) {
            do {
                skipSpace();
                // Keys in single quotes fail here, though the game accepts them.
                String key = text.startsWith("\"", pos) ? readQuoted() : scan(PLAIN_KEY, "Expected key");
                expect(':');
                tag.put(key, readValue());
            } while (accept(','));
            expect('}');
        }
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        if (!accept(']')) {
            do {
                list.add(readValue());
            } while (accept(','));
            expect(']');
        }
        return list;
    }

    /** Reads a double-quoted string; only \\ and \" escapes are allowed. */
    private String readQuoted() throws CommandSyntaxException {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\') {
                if (!text.startsWith("\\", pos) && !text.startsWith("\"", pos)) {
                    throw error("Invalid escape");
                }
                c = text.charAt(pos++);
            }
            sb.append(c);
        }
        throw error("Unterminated string");
    }

    /** Reads a token matching the pattern at the current position. */
    private String scan(Pattern pattern, String message) throws CommandSyntaxException {
        Matcher m = pattern.matcher(text).region(pos, text.length());
        if (!m.lookingAt()) {
            throw error(message);
        }
        pos = m.end();
        return m.group();
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    /** Skips whitespace, then consumes c if it is next. */
    private boolean accept(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!accept(c)) {
            throw error("Expected '" + c + "'");
        }
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos);
    }
}
