/*
 * A hand-written reader and writer for a subset of TOML. Every private reader shares one cursor,
 * pos and line. Each reader starts at pos and leaves it just past what it consumed, so callers
 * skip blanks before calling the next one. parse turns [section] headers into prefixes on later
 * keys, which gives a flat map of dotted paths. literal, key and quote go the other way, producing
 * text from values.
 */
package com.belvatix.lib.settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The part of TOML the settings files use. Reading gives a flat map from dotted paths ("section.key") to values:
 * Long, Double, Boolean, String, List, or Map for inline tables. Writing turns such values back into TOML text.
 */
public final class Toml {
    /** Text that is not TOML; the message says where. */
    public static final class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }

    /**
     * Cursor state for every reader: pos indexes the next unread char, and line counts the '\n's
     * passed so errors can name a line.
     */
    private final String text;
    private int pos;
    private int line = 1;

    private Toml(String text) {
        this.text = text;
    }

    /** Reads a whole document: key/value lines under optional [section] headers. */
    public static LinkedHashMap<String, Object> parse(String text) throws ParseException {
        Toml in = new Toml(text);
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        // Holds the last header's dotted key. It is empty before any header, so top-level keys
        // keep their bare path.
        String section = "";
        while (true) {
            // Blank and comment-only lines are skipped before each statement, and running out of
            // text here is the only normal return.
            in.skipBlank(true);
            if (in.pos >= text.length()) return out;
            if (in.peek() == '[') {
                in.pos++;
                in.skipBlank(false);
                // A header replaces the section rather than nesting it: [a] then [b] makes x under
                // it the path b.x, not a.b.x.
                section = in.dottedKey();
                in.skipBlank(false);
                in.expect(']');
            } else {
                String key = in.dottedKey();
                String path = section.isEmpty() ? key : section + "." + key;
                in.skipBlank(false);
                in.expect('=');
                in.skipBlank(false);
                Object value = in.value();
                // Duplicates are checked on the full path, so a top-level a.x = 1 followed by [a]
                // and x = 2 fails on the second.
                if (out.containsKey(path)) throw in.error("duplicate key " + path);
                out.put(path, value);
            }
            in.skipBlank(false);
            // Only a comment may follow a statement on its line. skipBlank(false) stops on the
            // line end and leaves it for the next round's skipBlank(true).
            if (in.pos < text.length() && in.peek() != '\n' && in.peek() != '\r') throw in.error("unexpected text");
        }
    }

    /** Reads one value, such as {@code 12}, {@code "text"} or {@code [1, 2]}. */
    public static Object parseValue(String text) throws ParseException {
        Toml in = new Toml(text);
        // Unlike parse, line ends and comments may follow the value, but a second value may not:
        // "1 2" fails at the 2.
        in.skipBlank(false);
        Object value = in.value();
        in.skipBlank(true);
        if (in.pos < text.length()) throw in.error("unexpected text after the value");
        return value;
    }

    /** The TOML text of a value. */
    public static String literal(Object value) {
        if (value instanceof String s) return quote(s);
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // Double.toString would give "NaN" or "Infinity", which value() does not read, so
            // these get the words value() maps back.
            if (Double.isNaN(d)) return "nan";
            if (Double.isInfinite(d)) return d > 0 ? "inf" : "-inf";
            String s = Double.toString(d);
            // Double.toString uses exponent form for large or small magnitudes, so 1.0E10 becomes
            // 1.0e10.
            return s.contains("E") ? s.replace("E", "e") : s;
        }
        if (value instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object o : list) parts.add(literal(o));
            return "[" + String.join(", ", parts) + "]";
        }
        if (value instanceof Map<?, ?> map) {
            if (map.isEmpty()) return "{}";
            List<String> parts = new ArrayList<>();
            map.forEach((k, v) -> parts.add(key(String.valueOf(k)) + " = " + literal(v)));
            return "{ " + String.join(", ", parts) + " }";
        }
        // Longs, Booleans and any other type fall back to String.valueOf.
        return String.valueOf(value);
    }

    /** A key, bare when it can be and quoted otherwise. */
    public static String key(String key) {
        // An empty key, or one holding a dot, a space or any other non-bare char, is quoted. An
        // example is "my key".
        return !key.isEmpty() && key.chars().allMatch(c -> isBareKeyChar((char) c)) ? key : quote(key);
    }

    /** A basic string with its escapes. */
    public static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\t' -> out.append("\\t");
                case '\r' -> out.append("\\r");
                case '\b' -> out.append("\\b");
                case '\f' -> out.append("\\f");
                default -> out.append(c < 0x20 || c == 0x7f ? String.format("\\u%04X", (int) c) : String.valueOf(c));
            }
        }
        return out.append('"').toString();
    }

    public static boolean isBareKeyChar(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_' || c == '-';
    }

    // --- reading ---

    private char peek() {
        // No bounds check here; every caller tests pos against the length first.
        return text.charAt(pos);
    }

    private ParseException error(String what) {
        return new ParseException("line " + line + ": " + what);
    }

    private void expect(char c) throws ParseException {
        if (pos >= text.length() || peek() != c) throw error("expected '" + c + "'");
        pos++;
    }

    /** Skips spaces and comments, and line ends too when {@code lines} is set. */
    private void skipBlank(boolean lines) {
        while (pos < text.length()) {
            char c = peek();
            // The comment is skipped up to, but not including, its '\n', so with lines false the
            // cursor then stops on that line end.
            if (c == '#') {
                while (pos < text.length() && peek() != '\n') pos++;
            } else if (c == ' ' || c == '\t' || lines && (c == '\r' || c == '\n')) {
                // Only '\n' advances the count, so "\r\n" counts once.
                if (c == '\n') line++;
                pos++;
            } else {
                return;
            }
        }
    }

    private String dottedKey() throws ParseException {
        // Blanks around dots are allowed: a . b reads as a.b.
        StringBuilder key = new StringBuilder(simpleKey());
        skipBlank(false);
        while (pos < text.length() && peek() == '.') {
            pos++;
            skipBlank(false);
            key.append('.').append(simpleKey());
            skipBlank(false);
        }
        return key.toString();
    }

    private String simpleKey() throws ParseException {
        if (pos < text.length() && (peek() == '"' || peek() == '\'')) return string();
        int start = pos;
        while (pos < text.length() && isBareKeyChar(peek())) pos++;
        // A bare key needs at least one char from isBareKeyChar; an empty key can only be written
        // quoted.
        if (start == pos) throw error("expected a key");
        return text.substring(start, pos);
    }

    private Object value() throws ParseException {
        if (pos >= text.length()) throw error("expected a value");
        char c = peek();
        if (c == '"' || c == '\'') return string();
        if (c == '[') return array();
        if (c == '{') return table();
        int start = pos;
        while (pos < text.length() && "]},#\r\n \t".indexOf(peek()) < 0) pos++;
        String word = text.substring(start, pos);
        switch (word) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "inf", "+inf": return Double.POSITIVE_INFINITY;
            case "-inf": return Double.NEGATIVE_INFINITY;
            case "nan", "+nan", "-nan": return Double.NaN;
            default: break;
        }
        // Underscores are dropped wherever they sit, so 1_000 reads as 1000.
        String number = word.replace("_", "");
        try {
            if (number.startsWith("0x")) return Long.parseLong(number.substring(2), 16);
            // A plain digit string gives a Long, and a decimal point or exponent gives a Double: 2
            // is Long 2, but 2.0 and 2e3 are Doubles. A digit string too long for a long, such as
            // 99999999999999999999, is reported as out of range rather than read as a Double.
            if (number.matches("[+-]?\\d+")) return Long.parseLong(number);
            if (number.matches("[+-]?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw error("number out of range: " + word);
        }
        throw error(word.isEmpty() ? "expected a value" : "not a value: " + word);
    }

    private String string() throws ParseException {
        char quote = peek();
        // Only three quotes of one kind open a multi-line string. Two followed by other text are
        // an empty single-line string: ''x reads "" and leaves x.
        boolean multi = text.startsWith(String.valueOf(quote).repeat(3), pos);
        pos += multi ? 3 : 1;
        // A line end right after the opening quotes of a multi-line string is not part of it.
        if (multi && text.startsWith("\n", pos)) pos++;
        else if (multi && text.startsWith("\r\n", pos)) pos += 2;
        StringBuilder out = new StringBuilder();
        while (true) {
            if (pos >= text.length()) throw error("unterminated string");
            char c = text.charAt(pos++);
            // Inside a multi-line string a lone quote is kept as text; only three in a row close
            // it.
            if (c == quote && (!multi || text.startsWith(String.valueOf(quote).repeat(2), pos))) {
                if (multi) pos += 2;
                return out.toString();
            }
            if (c == '\n') {
                if (!multi) throw error("unterminated string");
                line++;
            }
            // Single-quoted strings keep backslashes as plain text; only double-quoted strings
            // read escapes.
            if (c != '\\' || quote == '\'') {
                out.append(c);
                continue;
            }
            if (pos >= text.length()) throw error("unterminated string");
            char e = text.charAt(pos++);
            switch (e) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case '"' -> out.append('"');
                case '\\' -> out.append('\\');
                case 'u', 'U' -> {
                    int digits = e == 'u' ? 4 : 8;
                    if (pos + digits > text.length()) throw error("bad escape");
                    try {
                        // NumberFormatException from parseInt and appendCodePoint's rejection of
                        // code points above 0x10FFFF are both IllegalArgumentExceptions, so either
                        // gives "bad escape".
                        out.appendCodePoint(Integer.parseInt(text.substring(pos, pos + digits), 16));
                    } catch (IllegalArgumentException ex) {
                        throw error("bad escape");
                    }
                    pos += digits;
                }
                default -> throw error("bad escape \\" + e);
            }
        }
    }

    private List<Object> array() throws ParseException {
        // Steps over the '[' that value() only peeked at.
        pos++;
        List<Object> out = new ArrayList<>();
        while (true) {
            // Arrays may span lines with comments between items, and a comma before ']' is
            // accepted: [1, 2,] reads as [1, 2].
            skipBlank(true);
            if (pos < text.length() && peek() == ']') {
                pos++;
                return out;
            }
            out.add(value());
            skipBlank(true);
            if (pos < text.length() && peek() == ',') pos++;
            else if (pos >= text.length() || peek() != ']') throw error("expected ',' or ']'");
        }
    }

    private Map<String, Object> table() throws ParseException {
        pos++;
        Map<String, Object> out = new LinkedHashMap<>();
        // Inline tables stay on one line: line ends are not skipped here, so a newline inside the
        // braces fails at expect.
        skipBlank(false);
        if (pos < text.length() && peek() == '}') {
            pos++;
            return out;
        }
        while (true) {
            skipBlank(false);
            String key = dottedKey();
            skipBlank(false);
            expect('=');
            skipBlank(false);
            // Dotted keys stay flat inside an inline table, so { a.b = 1 } holds the single key
            // "a.b". The duplicate check works on put's return value, after the overwrite.
            if (out.put(key, value()) != null) throw error("duplicate key " + key);
            skipBlank(false);
            if (pos < text.length() && peek() == '}') {
                pos++;
                return out;
            }
            // No trailing comma: after ',' another key is required, so { a = 1, } fails with
            // "expected a key".
            expect(',');
        }
    }
}
