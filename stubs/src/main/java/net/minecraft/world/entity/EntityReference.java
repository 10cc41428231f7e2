// Stand-in for the host: EntityReference, written from the mod's calls.
package net.minecraft.world.entity;

public class EntityReference {
}
