// Stand-in for the host: ChatFormatting, written from the mod's calls.
package net.minecraft;

public class ChatFormatting {
}
