package com.belvatix.lib.integration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Everything an entity has on, in order.
 *
 * <p>Armour slots are built in; other sources, such as accessory slots of other
 * mods, can be registered.
 */
public final class Wearables {

    /**
     * @param worn receives each stack the entity wears
     */
    @FunctionalInterface
    public interface Source {
        void collect(LivingEntity entity, Consumer<ItemStack> worn);
    }

    public static final HookList<Source> SOURCES = new HookList<>();

    static {
        // This is set up in the static block, so armour is the first source before any register()
        // call can run. Registering another source as "armour" replaces it and moves it last.
        SOURCES.register("armour", true, (entity, out) -> {
            for (EquipmentSlot slot : EquipmentSlot.values()) if (slot.isArmor()) {
                ItemStack stack = entity.getItemBySlot(slot);
                // Empty armour slots are skipped.
                if (!stack.isEmpty()) out.accept(stack);
            }
        });
    }

    private Wearables() {}

    /** Registers a source of worn stacks. */
    public static void register(String id, Source source) {
        // Sources registered here are never marked built-in.
        SOURCES.register(id, false, source);
    }

    public static List<ItemStack> worn(LivingEntity entity) {
        List<ItemStack> out = new ArrayList<>();
        // Stacks come in source order, armour first unless it was replaced. An exception from a
        // source is not caught here.
        for (Source source : SOURCES.hooks()) source.collect(entity, out::add);
        return out;
    }

    /** The first worn stack that matches, or {@link ItemStack#EMPTY}. */
    public static ItemStack find(LivingEntity entity, Predicate<ItemStack> test) {
        for (ItemStack stack : worn(entity)) if (test.test(stack)) return stack;
        return ItemStack.EMPTY;
    }

    /** Whether the entity wears a non-empty stack that matches. */
    public static boolean isWearing(LivingEntity entity, Predicate<ItemStack> test) {
        // A matching stack that is empty still counts as not wearing.
        return !find(entity, stack -> !stack.isEmpty() && test.test(stack)).isEmpty();
    }
}
