// Stand-in for the host: BakedNormals, written from the mod's calls.
package net.neoforged.neoforge.client.model.quad;

public class BakedNormals {
}
