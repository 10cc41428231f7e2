// Stand-in for the host: BakedQuad, written from the mod's calls.
package net.minecraft.client.resources.model.geometry;

public class BakedQuad {
}
