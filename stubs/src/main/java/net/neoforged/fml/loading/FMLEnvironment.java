// Stand-in for the host: FMLEnvironment, written from the mod's calls.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
