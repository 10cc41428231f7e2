/*
 * Lists the foods and drinks along with the values FoodBlocks reads to build each item: the
 * registry id, nutrition, saturation modifier, optional container and the effects applied on
 * consumption. A null container marks plain food, BOTTLE makes a drink, and BOWL makes a bowl
 * meal.
 */
package com.belvatix.food;

import java.util.List;

/**
 * Foods and drinks, one registered item each. Bottled drinks stack to 16.
 */
public enum FoodKind {
    /**
     * The arguments are id, display name, nutrition, saturation modifier, container (null for
     * plain food) and effects.
     */
    DOUGH("dough", "Dough", 1, 0.1F, null, List.of()),
    BREAD_SLICE("bread_slice", "Bread Slice", 2, 0.3F, null, List.of()),
    TOAST("toast", "Toast", 3, 0.6F, null, List.of()),
    RAW_BACON("raw_bacon", "Raw Bacon", 1, 0.2F, null, List.of()),
    COOKED_BACON("cooked_bacon", "Cooked Bacon", 3, 0.8F, null, List.of()),
    POTATO_SLICES("potato_slices", "Potato Slices", 1, 0.2F, null, List.of()),
    FRIES("fries", "Fries", 5, 0.6F, null, List.of()),
    BACON_SANDWICH("bacon_sandwich", "Bacon Sandwich", 10, 0.9F, null, List.of()),
    VEGETABLE_SANDWICH("vegetable_sandwich", "Vegetable Sandwich", 9, 0.8F, null, List.of()),
    RAW_PIZZA("raw_pizza", "Raw Pizza", 3, 0.2F, null, List.of()),
    /**
     * Amplifier 0 is the effect's first level, and 30 seconds becomes 600 ticks when the item is
     * built.
     */
    PIZZA("pizza", "Pizza", 16, 1.0F, null, List.of(
        new Effect("minecraft:absorption", 30, 0))),
    PIZZA_SLICE("pizza_slice", "Pizza Slice", 4, 1.0F, null, List.of()),
    PICKLED_ROOTS("pickled_roots", "Pickled Roots", 6, 0.8F, null, List.of()),
    HEARTY_MEAL("hearty_meal", "Hearty Meal", 14, 1.2F, Container.BOWL, List.of(
        new Effect("minecraft:regeneration", 10, 0))),
    APPLE_JUICE_BOTTLE("apple_juice_bottle", "Apple Juice", 3, 0.4F, Container.BOTTLE, List.of(
        new Effect("minecraft:speed", 30, 0))),
    BERRY_JUICE_BOTTLE("berry_juice_bottle", "Berry Juice", 3, 0.4F, Container.BOTTLE, List.of(
        new Effect("minecraft:haste", 30, 0))),
    CIDER_BOTTLE("cider_bottle", "Cider", 2, 0.3F, Container.BOTTLE, List.of(
        new Effect("minecraft:strength", 60, 0), new Effect("minecraft:nausea", 8, 0))),
    BERRY_WINE_BOTTLE("berry_wine_bottle", "Berry Wine", 2, 0.3F, Container.BOTTLE, List.of(
        new Effect("minecraft:resistance", 60, 0), new Effect("minecraft:nausea", 8, 0))),
    BEER_BOTTLE("beer_bottle", "Beer", 3, 0.3F, Container.BOTTLE, List.of(
        new Effect("minecraft:haste", 90, 0), new Effect("minecraft:nausea", 10, 0)));

    /** What the food comes in: a bottle or a bowl. */
    public enum Container { BOTTLE, BOWL }

    /** Registry id of a mob effect, its duration in seconds and its amplifier. */
    public record Effect(String id, int seconds, int level) {
    }

    public final String id;
    public final String displayName;
    public final int nutrition;
    /**
     * This is a saturation modifier, not the saturation restored. The game computes saturation as
     * nutrition times modifier times two, so a bacon sandwich gives 10 × 0.9 × 2 = 18.
     */
    public final float saturation;
    /**
     * Null for food eaten without a container.
     */
    public final Container container;
    public final List<Effect> effects;

    FoodKind(String id, String displayName, int nutrition, float saturation,
             Container container, List<Effect> effects) {
        this.id = id;
        this.displayName = displayName;
        this.nutrition = nutrition;
        this.saturation = saturation;
        this.container = container;
        this.effects = effects;
    }

    /** Anything in a bottle is a drink. */
    public boolean drink() {
        // A null or BOWL container answers false, so the hearty meal counts as food, not a drink.
        return container == Container.BOTTLE;
    }
}
