// Stand-in for the host: ArmorType, written from the mod's calls.
package net.minecraft.world.item.equipment;

public class ArmorType {
}
