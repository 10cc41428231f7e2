// Stand-in for the host: TranslatableContents, written from the mod's calls.
package net.minecraft.network.chat.contents;

public class TranslatableContents {
}
