// Stand-in for the host: ItemTags, written from the mod's calls.
package net.minecraft.tags;

public class ItemTags {
}
