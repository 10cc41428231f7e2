// Stand-in for the host: Component, written from the mod's calls.
package net.minecraft.network.chat;

public class Component {
}
