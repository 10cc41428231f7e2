// Stand-in for the host: Repairable, written from the mod's calls.
package net.minecraft.world.item.enchantment;

public class Repairable {
}
