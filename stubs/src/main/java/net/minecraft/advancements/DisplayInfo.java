// Stand-in for the host: DisplayInfo, written from the mod's calls.
package net.minecraft.advancements;

public class DisplayInfo {
}
