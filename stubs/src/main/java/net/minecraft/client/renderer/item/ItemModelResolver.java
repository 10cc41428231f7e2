// Stand-in for the host: ItemModelResolver, written from the mod's calls.
package net.minecraft.client.renderer.item;

public class ItemModelResolver {
}
