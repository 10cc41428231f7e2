// Stand-in for the host: AdvancementHolder, written from the mod's calls.
package net.minecraft.advancements;

public class AdvancementHolder {
}
