// Stand-in for the host: AdvancementProgress, written from the mod's calls.
package net.minecraft.advancements;

public class AdvancementProgress {
}
