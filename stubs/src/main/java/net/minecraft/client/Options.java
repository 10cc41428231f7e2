// Stand-in for the host: Options, written from the mod's calls.
package net.minecraft.client;

public class Options {
}
