// Stand-in for the host: what a frame knows about the sky.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.MoonPhase;
import net.minecraft.world.level.dimension.DimensionType;

public class SkyRenderState {
    public DimensionType.Skybox skybox = DimensionType.Skybox.OVERWORLD;
    public float rainBrightness = 1.0F;
    public float sunAngle;
    public float moonAngle;
    public MoonPhase moonPhase;
}
