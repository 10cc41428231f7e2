// Stand-in for the host: MutableComponent, written from the mod's calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
