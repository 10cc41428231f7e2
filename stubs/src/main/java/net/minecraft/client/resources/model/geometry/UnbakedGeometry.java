// Stand-in for the host: UnbakedGeometry, written from the mod's calls.
package net.minecraft.client.resources.model.geometry;

public class UnbakedGeometry {
}
