// Stand-in for the host: why an entity is being created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    CHUNK_GENERATION,
    TRIGGERED,
    COMMAND
}
