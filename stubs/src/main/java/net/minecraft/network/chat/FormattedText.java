// Stand-in for the host: text that can be measured and cut before it is laid out.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
