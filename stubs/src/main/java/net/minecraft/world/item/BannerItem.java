// Stand-in for the host: BannerItem, written from the mod's calls.
package net.minecraft.world.item;

public class BannerItem {
}
