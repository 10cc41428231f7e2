// Stand-in for the host: an enchantment (its effects belong to the engine).
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
