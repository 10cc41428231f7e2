// Stand-in for the host: StackedItemContents, written from the mod's calls.
package net.minecraft.world.entity.player;

public class StackedItemContents {
}
