// Stand-in for the host: EntityHitResult, written from the mod's calls.
package net.minecraft.world.phys;

public class EntityHitResult {
}
