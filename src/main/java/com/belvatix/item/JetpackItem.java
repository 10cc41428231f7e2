package com.belvatix.item;

import com.belvatix.energy.VoltageTier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

/** Worn in the chest slot, it lifts its wearer while jump is held (see {@link ElectricGear}). */
public class JetpackItem extends BatteryItem {
    public static final long CAPACITY = 400_000L;

    public JetpackItem(Properties properties) {
        super(properties, VoltageTier.MV, CAPACITY);
    }

    /** Makes it wearable in the chest slot. */
    public static Properties wearable(Properties properties) {
        return properties.stacksTo(1).component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST)
                .setAsset(ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("belvatix", "jetpack")))
                .build());
    }
}
