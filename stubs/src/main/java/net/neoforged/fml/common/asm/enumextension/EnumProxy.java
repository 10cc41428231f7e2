// Stand-in for the host: EnumProxy, written from the mod's calls.
package net.neoforged.fml.common.asm.enumextension;

public class EnumProxy<T> {
}
