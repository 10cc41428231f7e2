// Stand-in for the host: ItemEnchantments, written from the mod's calls.
package net.minecraft.world.item.enchantment;

public class ItemEnchantments {
}
