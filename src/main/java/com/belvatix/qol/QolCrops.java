/*
 * Links crop kinds to the items their harvest yields, records which items come from the world
 * rather than crafting, and builds the food properties QolBlocks uses for its edible items.
 * produce and madeInWorld are read-only lookups; food mutates and returns the properties it is
 * given.
 */
package com.belvatix.qol;

import com.belvatix.crop.CropKind;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;

// Crop kind -> the item its harvest yields.
public final class QolCrops {
    private QolCrops() {}

    /**
     * Builds a stack of the crop's yield with the requested count; produce(FLAX, 3) gives three
     * flax. Kinds not listed give an empty stack whatever the amount.
     */
    public static ItemStack produce(CropKind kind, int amount) {
        return switch (kind) {
            case COTTON -> new ItemStack(QolBlocks.COTTON.get(), amount);
            case FLAX -> new ItemStack(QolBlocks.FLAX.get(), amount);
            case HEMP -> new ItemStack(QolBlocks.HEMP.get(), amount);
            case COFFEE -> new ItemStack(QolBlocks.COFFEE_CHERRIES.get(), amount);
            default -> ItemStack.EMPTY;
        };
    }

    // Items made in the world rather than crafted, with the item ids involved in making them.
    public static final Map<String, List<String>> MADE_IN_WORLD = Map.ofEntries(
            Map.entry("cotton", List.of("cotton_seeds", "crop_sticks")),
            Map.entry("flax", List.of("flax_seeds", "crop_sticks")),
            Map.entry("hemp", List.of("hemp_seeds", "crop_sticks")),
            Map.entry("coffee_cherries", List.of("coffee_cherries", "crop_sticks")),
            Map.entry("hardened_foam", List.of("foam_sprayer", "foam_can")),
            Map.entry("reinforced_concrete", List.of("foam_sprayer", "foam_can", "steel_mesh")));

    /**
     * Matches only keys, using unqualified ids such as "cotton"; ids that appear only as
     * ingredients, like "crop_sticks", return false.
     */
    public static boolean madeInWorld(String id) {
        return MADE_IN_WORLD.containsKey(id);
    }

    // Food properties with an optional status effect; drinks are always edible,
    // leave a glass bottle and stack to 16.
    static Item.Properties food(Item.Properties p, int nutrition, float saturation,
                                String effect, int seconds, boolean drink) {
        // Nutrition and saturation pass straight through; cheese, for instance, gives 4 and 0.7.
        var foodProps = new FoodProperties.Builder()
                .nutrition(nutrition)
                .saturationModifier(saturation);
        // Always-edible lets a player drink even at full hunger.
        if (drink) foodProps.alwaysEdible();
        // The drink default swaps the eating animation and sound for drinking ones.
        var consumable = drink ? Consumables.defaultDrink()
                : Consumables.defaultFood();
        if (effect != null) {
            // An unknown effect id makes orElseThrow fail when the item's properties are built.
            // Duration is seconds times 20 ticks, so 90 becomes 1800, and amplifier 0 is level I.
            consumable.onConsume(new ApplyStatusEffectsConsumeEffect(
                    new MobEffectInstance(BuiltInRegistries.MOB_EFFECT
                            .get(Identifier.parse(effect)).orElseThrow(), seconds * 20, 0)));
        }
        p.food(foodProps.build(), consumable.build());
        // usingConvertsTo leaves a bottle after drinking, and craftRemainder returns one when the
        // item is used in crafting.
        if (drink) p.usingConvertsTo(Items.GLASS_BOTTLE)
                .craftRemainder(Items.GLASS_BOTTLE).stacksTo(16);
        // Returns the same properties object it was given, now changed, so callers can chain it as
        // a registration lambda.
        return p;
    }

}
