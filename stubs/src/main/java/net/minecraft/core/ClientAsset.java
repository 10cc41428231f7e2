// Stand-in for the host: assets named by id that only the client loads.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    record Texture(Identifier id, Identifier texturePath) implements ClientAsset {
        public Texture(Identifier id) {
            this(id, id.withPath("textures/" + id.getPath() + ".png"));
        }
    }
}
