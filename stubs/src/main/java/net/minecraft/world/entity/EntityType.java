// Stand-in for the host: EntityType, written from the mod's calls.
package net.minecraft.world.entity;

public class EntityType<T> {
}
