// Stand-in for the host: DamageTypeTags, written from the mod's calls.
package net.minecraft.tags;

public class DamageTypeTags {
}
