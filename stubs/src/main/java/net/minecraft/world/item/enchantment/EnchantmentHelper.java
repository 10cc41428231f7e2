// Stand-in for the host: EnchantmentHelper, written from the mod's calls.
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}
