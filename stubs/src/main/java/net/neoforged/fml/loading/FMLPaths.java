// Stand-in for the host: FMLPaths, written from the mod's calls.
package net.neoforged.fml.loading;

public class FMLPaths {
}
