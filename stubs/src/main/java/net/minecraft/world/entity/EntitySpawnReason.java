// Stand-in for the host: EntitySpawnReason, written from the mod's calls.
package net.minecraft.world.entity;

public class EntitySpawnReason {
}
