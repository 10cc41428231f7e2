// Stand-in for the host: ModList, written from the mod's calls.
package net.neoforged.fml;

public class ModList {
}
