// Stand-in for the host: ExtraCodecs, written from the mod's calls.
package net.minecraft.util;

public class ExtraCodecs {
}
