// Stand-in for the host: UVPair, written from the mod's calls.
package net.minecraft.client.model.geom.builders;

public class UVPair {
}
