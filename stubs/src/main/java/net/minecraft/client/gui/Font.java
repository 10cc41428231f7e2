// Stand-in for the host: a fixed-width font (6 px a character, 9 px a line) that wraps and cuts text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /**
     * Every code point counts as 6 px here, whereas the real font adds up each glyph's own
     * advance, so widths, cuts and wraps differ from the game for most text.
     */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    static String plain(FormattedCharSequence sequence) {
        return sequence.getString();
    }

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return text == null ? 0 : width(plain(text));
    }

    public String plainSubstrByWidth(String text, int width) {
        int chars = Math.max(0, width / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    public FormattedText substrByWidth(FormattedText text, int width) {
        return Component.literal(plainSubstrByWidth(text.getString(), width));
    }

    private List<String> wrap(String text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<String> out = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > max) {
                    if (!line.isEmpty()) {
                        out.add(line.toString());
                        line.setLength(0);
                    }
                    out.add(word.substring(0, max));
                    word = word.substring(max);
                }
                if (line.isEmpty()) line.append(word);
                else if (line.length() + 1 + word.length() <= max) line.append(' ').append(word);
                else {
                    out.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
            }
            out.add(line.toString());
        }
        return out;
    }

    /**
     * Lines come back as unstyled literals, unlike the real splitter, which keeps the style of
     * each span it wraps.
     */
    public List<FormattedCharSequence> split(FormattedText text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), width)) out.add(Component.literal(line).getVisualOrderText());
        return out;
    }

    public List<FormattedText> splitIgnoringLanguage(FormattedText text, int width) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : wrap(text.getString(), width)) out.add(Component.literal(line));
        return out;
    }
}
