// Stand-in for the host: the model worn for a piece of equipment (only its key is used).
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
