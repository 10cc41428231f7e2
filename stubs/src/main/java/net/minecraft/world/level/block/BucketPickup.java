// Stand-in for the host: BucketPickup, written from the mod's calls.
package net.minecraft.world.level.block;

public class BucketPickup {
}
