// Stand-in for the host: AdvancementTree, written from the mod's calls.
package net.minecraft.advancements;

public class AdvancementTree {
}
