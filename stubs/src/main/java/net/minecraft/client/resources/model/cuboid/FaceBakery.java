// Stand-in for the host: FaceBakery, written from the mod's calls.
package net.minecraft.client.resources.model.cuboid;

public class FaceBakery {
}
