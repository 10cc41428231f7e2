// Stand-in for the host: PlayerRenderState, written from the mod's calls.
package net.minecraft.client.renderer.state.level;

public class PlayerRenderState {
}
