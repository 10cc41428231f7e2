// Stand-in for the host: EquipmentSlotGroup, written from the mod's calls.
package net.minecraft.world.entity;

public class EquipmentSlotGroup {
}
