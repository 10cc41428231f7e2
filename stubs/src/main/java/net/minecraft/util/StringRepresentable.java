// Stand-in for the host: StringRepresentable, written from the mod's calls.
package net.minecraft.util;

public interface StringRepresentable {
}
