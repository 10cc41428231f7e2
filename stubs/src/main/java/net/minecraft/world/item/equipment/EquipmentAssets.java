// Stand-in for the host: EquipmentAssets, written from the mod's calls.
package net.minecraft.world.item.equipment;

public class EquipmentAssets {
}
