// Stand-in for the host: ModContainer, written from the mod's calls.
package net.neoforged.fml;

public class ModContainer {
}
