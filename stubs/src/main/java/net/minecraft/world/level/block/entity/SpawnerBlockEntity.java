// Stand-in for the host: SpawnerBlockEntity, written from the mod's calls.
package net.minecraft.world.level.block.entity;

public class SpawnerBlockEntity {
}
