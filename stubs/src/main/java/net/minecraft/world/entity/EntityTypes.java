// Stand-in for the host: EntityTypes, written from the mod's calls.
package net.minecraft.world.entity;

public class EntityTypes {
}
