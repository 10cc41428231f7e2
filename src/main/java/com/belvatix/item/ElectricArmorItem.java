/*
 * Defines electric armor pieces that store charge as a battery item at their suit's voltage tier
 * and capacity, with both suits' numbers kept in one enum. A piece's item properties must go
 * through armor so that it gets its equippable slot, model asset and defense attributes; the
 * constructor itself only records the suit and the armor type. Static helpers let other code test
 * what a stack is and whether it holds enough charge. The tooltip adds the suit's absorption and
 * power lines after the battery's own lines.
 */
package com.belvatix.item;

import com.belvatix.energy.VoltageTier;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

public class ElectricArmorItem extends BatteryItem {

    /**
     * The two electric suits: Nano at EV tier, Quantum at IV, each with its own capacity,
     * damage absorption, toughness and knockback resistance.
     */
    public enum Suit {
        /**
         * Nano stores 1,600,000 and quantum 12,800,000, eight times as much; within this file,
         * absorbs is read only by the tooltip and never reaches the armor material.
         */
        NANO("nano", "Nano", VoltageTier.EV, 1_600_000, 0.20F, 2.0F, 0.0F),
        QUANTUM("quantum", "Quantum", VoltageTier.IV, 12_800_000, 0.24F, 3.0F, 0.1F);

        public final String id;
        public final String displayName;
        public final VoltageTier tier;
        public final int capacity;
        /** The protected fraction of incoming damage (20% nano, 24% quantum). */
        public final float absorbs;
        /**
         * Toughness and knockback resistance reach the game only through the material that armor
         * builds from them.
         */
        final float toughness;
        final float knockbackResistance;

        Suit(String id, String displayName, VoltageTier tier, int capacity, float absorbs, float toughness,
             float knockbackResistance) {
            this.id = id;
            this.displayName = displayName;
            this.tier = tier;
            this.capacity = capacity;
            this.absorbs = absorbs;
            this.toughness = toughness;
            this.knockbackResistance = knockbackResistance;
        }

        /** This suit's equipment asset. */
        public ResourceKey<EquipmentAsset> asset() {
            // The asset id is the suit's id under the belvatix namespace, such as
            // belvatix:quantum, and it is the same for all pieces of one suit.
            return ResourceKey.create(EquipmentAssets.ROOT_ID,
                    Identifier.fromNamespaceAndPath("belvatix", id));
        }
    }

    public final Suit suit;
    public final ArmorType type;

    public ElectricArmorItem(Properties properties, Suit suit, ArmorType type) {
        // Tier and capacity come from the suit, so every piece of a suit charges alike.
        super(properties, suit.tier, suit.capacity);
        this.suit = suit;
        this.type = type;
    }

    /**
     * Apply the armor layer to a piece's properties: the equippable component with the suit's
     * asset and the attributes of a material built from the suit's values.
     */
    public static Item.Properties armor(Item.Properties properties, Suit suit, ArmorType type) {
        // Durability and enchantability are zero, and defense is 3, 8, 6 and 3 by slot; of the
        // material's values, only defense, toughness and knockback resistance go into the
        // attributes that createAttributes returns for this type.
        ArmorMaterial material = new ArmorMaterial(
                0,
                Map.of(ArmorType.HELMET, 3, ArmorType.CHESTPLATE, 8, ArmorType.LEGGINGS, 6, ArmorType.BOOTS, 3),
                0,
                SoundEvents.ARMOR_EQUIP_NETHERITE,
                suit.toughness,
                suit.knockbackResistance,
                ItemTags.REPAIRS_NETHERITE_ARMOR,
                suit.asset());
        // The equippable slot follows the armor type, so a helmet goes to the head slot.
        return properties
                .component(DataComponents.EQUIPPABLE, Equippable.builder(type.getSlot())
                        .setEquipSound(SoundEvents.ARMOR_EQUIP_NETHERITE)
                        .setAsset(suit.asset())
                        .build())
                .attributes(material.createAttributes(type));
    }

    public static boolean powered(ItemStack stack, int eu) {
        // Any stack that is not electric armor counts as unpowered; otherwise its charge must be
        // at least eu, so a cost of 0 is met by any piece.
        return stack.getItem() instanceof ElectricArmorItem armor && armor.energy(stack) >= eu;
    }

    public static boolean isPiece(ItemStack stack, Suit suit, EquipmentSlot slot) {
        // Suit and slot must both match, so a quantum chestplate never passes for a nano one.
        return stack.getItem() instanceof ElectricArmorItem armor
                && armor.suit == suit && armor.type.getSlot() == slot;
    }

    /** The registry id of one piece, like nano_helmet. */
    public static String itemId(Suit suit, ArmorType type) {
        // Quantum with the helmet type gives quantum_helmet.
        return suit.id + "_" + type.getName();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        // absorbs is shown as a whole percent, so 0.24 rounds to 24.
        tooltip.accept(Component.translatable("tooltip.belvatix.electric_armor",
                Math.round(suit.absorbs * 100)).withStyle(ChatFormatting.GRAY));
        // Quantum powers are listed on every piece, nano powers only on the helmet.
        String id = itemId(suit, type);
        if (suit == Suit.QUANTUM || type == ArmorType.HELMET) {
            // The key is built from the item id, for example tooltip.belvatix.power.nano_helmet.
            tooltip.accept(Component.translatable("tooltip.belvatix.power." + id)
                    .withStyle(ChatFormatting.GOLD));
        }
        if (suit == Suit.QUANTUM) {
            tooltip.accept(Component.translatable("tooltip.belvatix.quantum_set")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
