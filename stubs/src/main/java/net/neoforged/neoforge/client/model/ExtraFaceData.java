// Stand-in for the host: extra per-face lighting data of a model layer.
package net.neoforged.neoforge.client.model;

public record ExtraFaceData(int color, int lightEmission, boolean ambientOcclusion) {
    public static final ExtraFaceData DEFAULT = new ExtraFaceData(-1, 0, true);
}
