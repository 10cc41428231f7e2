// Stand-in for the host: Entity, written from the mod's calls.
package net.minecraft.world.entity;

public class Entity {
}
