// Stand-in for the host: ComponentSerialization, written from the mod's calls.
package net.minecraft.network.chat;

public class ComponentSerialization {
}
