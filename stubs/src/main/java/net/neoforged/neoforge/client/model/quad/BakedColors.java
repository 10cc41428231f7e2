// Stand-in for the host: per-vertex colours of a baked quad.
package net.neoforged.neoforge.client.model.quad;

public record BakedColors(int c0, int c1, int c2, int c3) {
    public static final BakedColors DEFAULT = new BakedColors(-1, -1, -1, -1);
}
