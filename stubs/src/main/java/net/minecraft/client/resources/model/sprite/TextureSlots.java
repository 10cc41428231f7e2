// Stand-in for the host: a model's texture slots by name.
package net.minecraft.client.resources.model.sprite;

import java.util.Map;

public record TextureSlots(Map<String, Material> slots) {
    public Material getMaterial(String name) {
        return slots.get(name);
    }
}
