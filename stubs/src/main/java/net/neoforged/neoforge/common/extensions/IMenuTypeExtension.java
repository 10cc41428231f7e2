// Stand-in for the host: IMenuTypeExtension, written from the mod's calls.
package net.neoforged.neoforge.common.extensions;

public class IMenuTypeExtension {
}
