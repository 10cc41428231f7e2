// Stand-in for the host: ItemStackRenderState, written from the mod's calls.
package net.minecraft.client.renderer.item;

public class ItemStackRenderState {
}
