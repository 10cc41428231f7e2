// Stand-in for the host: an entity type's box size and eye height.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height, float eyeHeight) {
}
