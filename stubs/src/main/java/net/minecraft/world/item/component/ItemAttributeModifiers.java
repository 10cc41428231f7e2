// Stand-in for the host: ItemAttributeModifiers, written from the mod's calls.
package net.minecraft.world.item.component;

public class ItemAttributeModifiers {
}
