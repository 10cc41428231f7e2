// Stand-in for the host: what a text component holds before its style and siblings (literal text, a translation).
package net.minecraft.network.chat;

public interface ComponentContents {
    String resolve();
}
