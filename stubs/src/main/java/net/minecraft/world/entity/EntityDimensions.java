// Stand-in for the host: EntityDimensions, written from the mod's calls.
package net.minecraft.world.entity;

public class EntityDimensions {
}
