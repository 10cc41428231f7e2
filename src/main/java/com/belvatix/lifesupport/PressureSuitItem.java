package com.belvatix.lifesupport;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * The pressure suit armor set, with iron-class protection. Each piece opts in to its armor
 * behaviour via {@link Item.Properties#humanoidArmor}, and the worn model is keyed by a
 * registered {@code EquipmentAsset}.
 */
public class PressureSuitItem extends Item {
    /** The registered equipment asset the four armor pieces point at. */
    public static final ResourceKey<EquipmentAsset> ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("belvatix", "pressure_suit"));

    /**
     * Durability multiplier 20, defense 2/6/5/2 by piece (15 for a full set), enchantability 9, no
     * toughness or knockback resistance, and repaired with whatever repairs iron armor.
     */
    private static final ArmorMaterial MATERIAL = new ArmorMaterial(20,
            Map.of(ArmorType.HELMET, 2, ArmorType.CHESTPLATE, 6, ArmorType.LEGGINGS, 5, ArmorType.BOOTS, 2),
            9, SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, ItemTags.REPAIRS_IRON_ARMOR, ASSET);

    public final ArmorType type;

    public PressureSuitItem(Properties props, ArmorType type) {
        super(props);
        this.type = type;
    }

    /** Applies this item's worn-model/defense behaviour to a piece's {@link Item.Properties}. */
    public static Item.Properties armor(Item.Properties props, ArmorType type) {
        // All four pieces share one material; the type picks which defense entry applies.
        return props.humanoidArmor(MATERIAL, type);
    }

    /**
     * Registry path per piece, e.g. HELMET gives "pressure_suit_helmet".
     */
    public static String itemId(ArmorType type) {
        return "pressure_suit_" + type.getName();
    }
}
