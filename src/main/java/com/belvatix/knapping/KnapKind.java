package com.belvatix.knapping;

import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * The knapping family: which held item gets which work surface, with the sounds and translation keys each
 * surface uses (title, help text, cost, what it takes and the too-few message).
 */
public enum KnapKind {
    /**
     * of() returns the first kind, in declaration order, whose predicate matches, so the order of
     * these constants decides any overlap.
     */
    ROCK("rock", Style.SMACK, SoundEvents.STONE_HIT, SoundEvents.STONE_BREAK, 1.0F,
            stack -> stack.getItem() instanceof KnappingRockItem),
    FLINT("flint", Style.SMACK, SoundEvents.STONE_HIT, SoundEvents.STONE_BREAK, 1.35F, stack -> stack.is(Items.FLINT)),
    OBSIDIAN("obsidian", Style.SMACK, SoundEvents.GLASS_HIT, SoundEvents.GLASS_BREAK, 0.8F,
            stack -> stack.is(Items.OBSIDIAN)),
    CLAY("clay", Style.PRESS, SoundEvents.MUD_HIT, SoundEvents.MUD_PLACE, 1.1F, stack -> stack.is(Clays.TAG));

    /** How the surface is worked: struck (stone) or pressed (clay). */
    public enum Style {
        SMACK, PRESS
    }

    /** Holder class so the enum constants can reach the tag before the enum's own statics are initialized. */
    private static final class Clays {
        static final TagKey<Item> TAG = TagKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("belvatix", "clays"));
    }

    public static final TagKey<Item> CLAYS = Clays.TAG;

    public final String id;
    public final Style style;
    public final SoundEvent strike;
    public final SoundEvent done;
    /** Base pitch of the strike and done sounds. */
    public final float pitch;
    private final Predicate<ItemStack> test;

    KnapKind(String id, Style style, SoundEvent strike, SoundEvent done, float pitch, Predicate<ItemStack> test) {
        this.id = id;
        this.style = style;
        this.strike = strike;
        this.done = done;
        this.pitch = pitch;
        this.test = test;
    }

    public boolean holds(ItemStack stack) {
        // An empty stack never matches, whatever the predicate says.
        return !stack.isEmpty() && test.test(stack);
    }

    /**
     * Returns null for an empty stack or for any item no kind accepts.
     */
    public static @Nullable KnapKind of(ItemStack stack) {
        if (stack.isEmpty()) return null;
        for (KnapKind kind : values()) {
            if (kind.holds(stack)) return kind;
        }
        return null;
    }

    /** ROCK has its own item; every other kind is reached through events. */
    public boolean viaEvents() {
        return this != ROCK;
    }

    /**
     * CLAY uses the shaping keys; every stone kind shares the knapping keys.
     */
    public String titleKey() {
        return this == CLAY ? "gui.belvatix.shaping" : "gui.belvatix.knapping";
    }

    public String helpKey() {
        return this == CLAY ? "gui.belvatix.shaping_help" : "gui.belvatix.knapping_help";
    }

    /**
     * The key is built from the id, so FLINT gives "gui.belvatix.knapping_cost_flint".
     */
    public String costKey() {
        return "gui.belvatix.knapping_cost_" + id;
    }

    public String takesKey() {
        return "gui.belvatix.knapping_takes_" + id;
    }

    public String tooFewKey() {
        return "message.belvatix.knapping_too_few_" + id;
    }
}
