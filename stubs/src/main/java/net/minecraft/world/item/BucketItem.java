// Stand-in for the host: BucketItem, written from the mod's calls.
package net.minecraft.world.item;

public class BucketItem {
}
