// Stand-in for the host: ModelState, written from the mod's calls.
package net.minecraft.client.renderer.block.dispatch;

public class ModelState {
}
