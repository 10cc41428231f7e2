// Stand-in for the host: a baked quad: four positions, packed uvs, facing, material and vertex data.
package net.minecraft.client.resources.model.geometry;

import com.mojang.blaze3d.platform.Transparency;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.quad.BakedColors;
import net.neoforged.neoforge.client.model.quad.BakedNormals;
import org.joml.Vector3fc;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction,
                        MaterialInfo materialInfo, BakedNormals normals, BakedColors colors) {
    public record MaterialInfo(Material.Baked material, Transparency transparency, int tintIndex, RenderType renderType,
                               int lightEmission, boolean ambientOcclusion) {
        public static MaterialInfo of(Material.Baked material, Transparency transparency, int tintIndex, RenderType renderType,
                                      int lightEmission, boolean ambientOcclusion) {
            return new MaterialInfo(material, transparency, tintIndex, renderType, lightEmission, ambientOcclusion);
        }

        public TextureAtlasSprite sprite() {
            return material.sprite();
        }
    }
}
