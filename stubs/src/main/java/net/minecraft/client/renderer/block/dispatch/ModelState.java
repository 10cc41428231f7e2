// Stand-in for the host: the rotation a model is baked with.
package net.minecraft.client.renderer.block.dispatch;

import com.mojang.math.Transformation;

public interface ModelState {
    default Transformation transformation() {
        return Transformation.IDENTITY;
    }
}
