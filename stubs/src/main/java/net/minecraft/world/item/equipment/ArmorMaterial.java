// Stand-in for the host: ArmorMaterial, written from the mod's calls.
package net.minecraft.world.item.equipment;

public class ArmorMaterial {
}
