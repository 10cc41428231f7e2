// Stand-in for the host: EquipmentAsset, written from the mod's calls.
package net.minecraft.world.item.equipment;

public class EquipmentAsset {
}
