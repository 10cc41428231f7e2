// Stand-in for the host: how a block model is shown outside the world (e.g. on an entity).
package net.minecraft.client.renderer.block.model;

public final class BlockDisplayContext {
    public static BlockDisplayContext create() {
        return new BlockDisplayContext();
    }

    private BlockDisplayContext() {
    }
}
