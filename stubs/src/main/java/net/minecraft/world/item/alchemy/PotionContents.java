// Stand-in for the host: PotionContents, written from the mod's calls.
package net.minecraft.world.item.alchemy;

public class PotionContents {
}
