// Stand-in for the host: CommonComponents, written from the mod's calls.
package net.minecraft.network.chat;

public class CommonComponents {
}
