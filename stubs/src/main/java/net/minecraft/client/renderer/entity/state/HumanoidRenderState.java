// Stand-in for the host: HumanoidRenderState, written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState {
}
