// Stand-in for the host: Enchantment, written from the mod's calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
