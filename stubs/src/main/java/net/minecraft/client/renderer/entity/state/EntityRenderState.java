// Stand-in for the host: EntityRenderState, written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
}
