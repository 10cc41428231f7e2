// Stand-in for the host: Enchantments, written from the mod's calls.
package net.minecraft.world.item.enchantment;

public class Enchantments {
}
