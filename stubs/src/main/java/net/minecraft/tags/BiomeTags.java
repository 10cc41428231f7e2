// Stand-in for the host: BiomeTags, written from the mod's calls.
package net.minecraft.tags;

public class BiomeTags {
}
