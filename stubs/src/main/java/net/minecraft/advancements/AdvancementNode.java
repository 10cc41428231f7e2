// Stand-in for the host: AdvancementNode, written from the mod's calls.
package net.minecraft.advancements;

public class AdvancementNode {
}
