/*
 * Defines the hazmat armor pieces as plain items made wearable through a cloth-like armor
 * material. Hazards.protectedFrom looks for this class in each armor slot.
 */
package com.belvatix.hazard;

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

/** Hazmat armor: a full set worn keeps off {@link Hazards}. One item per piece. */
public class HazmatArmorItem extends Item {

    public static final ResourceKey<EquipmentAsset> ASSET = ResourceKey.create(EquipmentAssets.ROOT_ID,
            Identifier.fromNamespaceAndPath("belvatix", "hazmat"));

    /**
     * The arguments are durability 12, defense per piece type, enchantability 10, the leather
     * equip sound, no toughness, no knockback resistance, repair with items that repair leather
     * armor, and the hazmat equipment asset.
     */
    private static final ArmorMaterial MATERIAL = new ArmorMaterial(
            12,
            Map.of(ArmorType.HELMET, 1, ArmorType.CHESTPLATE, 3, ArmorType.LEGGINGS, 2, ArmorType.BOOTS, 1),
            10,
            SoundEvents.ARMOR_EQUIP_LEATHER,
            0,
            0,
            ItemTags.REPAIRS_LEATHER_ARMOR,
            ASSET);

    public final ArmorType type;

    public HazmatArmorItem(Item.Properties properties, ArmorType type) {
        super(properties);
        this.type = type;
    }

    /** The armor's properties, wearable. */
    public static Item.Properties armor(Item.Properties properties, ArmorType type) {
        // A piece is wearable only when the properties passed to its constructor went through this
        // method first; storing the type in the constructor does not do that on its own.
        return properties.humanoidArmor(MATERIAL, type);
    }

    /** The registry name each piece has. */
    public static String itemId(ArmorType type) {
        // For example, the helmet type gives the name "hazmat_helmet".
        return "hazmat_" + type.getName();
    }
}
