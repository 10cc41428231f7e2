// Stand-in for the host: the set of equipment slots an item modifier applies in.
package net.minecraft.world.entity;

import java.util.Set;

/**
 * Only single-slot groups; Minecraft's also has ANY, HAND and ARMOR.
 */
public enum EquipmentSlotGroup {
    MAINHAND(EquipmentSlot.MAINHAND),
    OFFHAND(EquipmentSlot.OFFHAND),
    FEET(EquipmentSlot.FEET),
    LEGS(EquipmentSlot.LEGS),
    CHEST(EquipmentSlot.CHEST),
    HEAD(EquipmentSlot.HEAD);

    private final Set<EquipmentSlot> slots;

    EquipmentSlotGroup(EquipmentSlot... slots) {
        this.slots = Set.of(slots);
    }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        for (EquipmentSlotGroup group : values()) {
            if (group.slots.equals(Set.of(slot))) return group;
        }
        throw new IllegalArgumentException("No group for " + slot);
    }

    public boolean test(EquipmentSlot slot) {
        return slots.contains(slot);
    }
}
