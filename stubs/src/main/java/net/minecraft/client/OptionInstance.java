// Stand-in for the host: OptionInstance, written from the mod's calls.
package net.minecraft.client;

public class OptionInstance<T> {
}
