// Stand-in for the host: a text component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    record Literal(String text) implements ComponentContents {
        @Override
        public String resolve() { return text; }
    }

    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
    Integer color;

    MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override
    public ComponentContents getContents() { return contents; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        for (ChatFormatting f : formatting) {
            if (f == null) continue;
            if (f == ChatFormatting.RESET) {
                formats.clear();
                color = null;
            } else if (f.isColor()) {
                color = f.getColor();
            } else {
                formats.add(f);
            }
        }
        return this;
    }

    public MutableComponent withColor(int rgb) {
        color = rgb & 0xFFFFFF;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(contents.resolve());
        for (Component c : siblings) out.append(c.getString());
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent out = new MutableComponent(contents);
        out.siblings.addAll(siblings);
        out.formats.addAll(formats);
        out.color = color;
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.contents.equals(contents) && m.siblings.equals(siblings)
                && m.formats.equals(formats) && Objects.equals(m.color, color);
    }

    @Override
    public int hashCode() { return Objects.hash(contents, siblings, formats, color); }

    /**
     * Prints only the text, where the game's component prints its contents, style and siblings.
     */
    @Override
    public String toString() { return getString(); }
}
