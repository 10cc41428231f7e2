// Stand-in for the host: the render state of a humanoid (arms, item use).
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends EntityRenderState {
    public float ticksUsingItem;
}
