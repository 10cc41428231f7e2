// Stand-in for the host: CameraRenderState, written from the mod's calls.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
