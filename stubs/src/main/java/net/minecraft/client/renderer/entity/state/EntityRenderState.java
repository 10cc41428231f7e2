// Stand-in for the host: what an entity renderer extracted for one frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public int lightCoords = 15728880;
    public int outlineColor;
}
