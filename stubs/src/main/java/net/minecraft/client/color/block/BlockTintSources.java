// Stand-in for the host: ready-made block tints.
package net.minecraft.client.color.block;

public final class BlockTintSources {
    public static BlockTintSource constant(int color) {
        return state -> color;
    }

    private BlockTintSources() {
    }
}
