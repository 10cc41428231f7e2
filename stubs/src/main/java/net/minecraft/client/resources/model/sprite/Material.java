// Stand-in for the host: Material, written from the mod's calls.
package net.minecraft.client.resources.model.sprite;

public class Material {
}
