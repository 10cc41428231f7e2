package com.belvatix.tool;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.registry.ModDataComponents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/** Which head a tool has fitted, how worn it is, and the stats that follow from its metal. */
public final class ToolHeads {
    private ToolHeads() {}

    /** Wear a head takes per point of its metal's durability before it breaks off. */
    public static final int LIFE_PER_DURABILITY = 2;

    /** A tool item that takes interchangeable heads. */
    public interface Headed {
        @Nullable Spec headSpec();
    }

    /**
     * Identity and stats of a headed tool.
     * {@code recipeHead} is the metal the tool is built with (see {@link #original}), {@code tierHarvest} is its harvest tier
     * and {@code speedCap} bounds the speed a swapped head can reach.
     */
    public record Spec(ToolPart part, ToolHead recipeHead, int tierHarvest, float speedCap, Fitted original) {
        public Spec(ToolPart part, ToolHead recipeHead, int tierHarvest, float speedCap) {
            // A tool without the component counts as freshly built: the recipe metal's part id
            // with zero wear.
            this(part, recipeHead, tierHarvest, speedCap, new Fitted(part.itemId(recipeHead.material), 0));
        }
    }

    /**
     * A fitted head: {@link #head} is a {@link ToolPart} item id, empty when headless. {@link #wear} is the wear taken by
     * the head fitted now. {@link Spec#original} is the fallback for a tool without the component.
     */
    public record Fitted(String head, int wear) {
        /**
         * Headless is stored as a real component value, so a headless tool does not fall back to
         * original.
         */
        public static final Fitted NONE = new Fitted("", 0);
        public boolean empty() {
            return head.isEmpty();
        }
        /**
         * "head" and "wear" are the saved keys. Wear is optional and defaults to 0, so data
         * without it decodes as unworn.
         */
        public static final Codec<Fitted> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("head").forGetter(Fitted::head),
                Codec.INT.optionalFieldOf("wear", 0).forGetter(Fitted::wear)
        ).apply(i, Fitted::new));
        /**
         * The field order must match the Fitted constructor: head first, then wear.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Fitted> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Fitted::head,
                ByteBufCodecs.VAR_INT, Fitted::wear,
                Fitted::new);
    }

    /** {@code null} unless the item is {@link Headed}. */
    @Nullable public static Spec spec(ItemStack stack) {
        // Even a Headed item may return null here, and callers treat that like a foreign stack.
        return stack.getItem() instanceof Headed headed ? headed.headSpec() : null;
    }

    /** {@code null} unless the item is {@link Headed}; falls back to the original head when no component is set. */
    @Nullable public static Fitted fitted(ItemStack stack) {
        Spec spec = spec(stack);
        if (spec == null) return null;
        Fitted f = stack.get(ModDataComponents.FITTED_HEAD.get());
        return f != null ? f : spec.original();
    }

    /** Whether a headed tool currently has no head fitted. */
    public static boolean headless(ItemStack stack) {
        Fitted f = fitted(stack);
        // A foreign stack counts as not headless, so false does not imply a head is fitted.
        return f != null && f.empty();
    }

    /** The metal of the fitted head, {@code null} while headless, for an unknown head or for a foreign stack. */
    @Nullable public static ToolHead metal(ItemStack stack) {
        Spec spec = spec(stack);
        Fitted f = fitted(stack);
        // An empty head never matches, because every part id contains "_". A headless tool
        // therefore gets null.
        return spec != null && f != null ? metalOf(f.head(), spec.part()) : null;
    }

    /** Whether the tool's fitted head is of the metal it was built from. */
    public static boolean recipeHead(ItemStack stack) {
        Spec spec = spec(stack);
        return spec != null && metal(stack) == spec.recipeHead();
    }

    /** The {@link ToolHead} whose {@code part} item id is {@code head}, or {@code null}. The inverse of {@link ToolPart#itemId}. */
    @Nullable public static ToolHead metalOf(String head, ToolPart part) {
        // The first match in ToolHead declaration order wins, so part ids must be unique per part.
        for (ToolHead h : ToolHead.values()) if (part.itemId(h.material).equals(head)) return h;
        return null;
    }

    /** The {@link ToolHead} an item stands for, {@code null} for air or an item that is not a head of {@code part}. */
    @Nullable public static ToolHead headItemMetal(ItemStack item, ToolPart part) {
        // Only the registry path is compared, so an item of any namespace with a matching path
        // counts as a head.
        return item.isEmpty() ? null : metalOf(BuiltInRegistries.ITEM.getKey(item.getItem()).getPath(), part);
    }

    /** The wear a head of this metal takes before it breaks off. */
    public static int life(ToolHead metal) {
        // For example, durability 100 gives a life of 200 wear.
        return metal.durability * LIFE_PER_DURABILITY;
    }

    /**
     * Adds one point of wear to the head fitted now. {@code true} when the head wore out and the tool is now headless.
     */
    public static boolean wear(ItemStack stack) {
        Spec spec = spec(stack);
        Fitted f = fitted(stack);
        // Foreign or headless stacks are left untouched and report false.
        if (spec == null || f == null || f.empty()) return false;
        ToolHead metal = metalOf(f.head(), spec.part());
        int worn = f.wear() + 1;
        // With life 200, the use that takes wear from 199 to 200 breaks the head off. An unknown
        // head id is cleared on its first use and reported as broken off.
        if (metal == null || worn >= life(metal)) {
            stack.set(ModDataComponents.FITTED_HEAD.get(), Fitted.NONE);
            return true;
        }
        // This also writes the component when the tool was still on its original fallback.
        stack.set(ModDataComponents.FITTED_HEAD.get(), new Fitted(f.head(), worn));
        return false;
    }

    /** The head item a {@link Fitted} stands for, carrying its wear; empty when headless or the item is unknown. */
    public static ItemStack takeOff(Fitted fitted) {
        if (fitted.empty()) return ItemStack.EMPTY;
        // Heads are looked up in the belvatix namespace only. An unknown id gives an empty stack
        // whether it comes back as null or air.
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("belvatix", fitted.head()));
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        ItemStack salvage = new ItemStack(item);
        // An unworn head gets no HEAD_WEAR component.
        if (fitted.wear() > 0) salvage.set(ModDataComponents.HEAD_WEAR.get(), fitted.wear());
        return salvage;
    }

    /** Harvest tier of a metal head, never above {@code spec.tierHarvest} so a metal cannot outtool the recipe. */
    public static int harvest(Spec spec, @Nullable ToolHead metal) {
        // The recipe metal, a headless tool and an unknown head all keep the full recipe tier,
        // whatever metal.harvest is.
        if (metal == null || metal == spec.recipeHead()) return spec.tierHarvest();
        // For example, metal harvest 4 with spec tier 3 gives 3.
        return Math.min(metal.harvest, spec.tierHarvest());
    }

    /** The incorrect-for block tag of a harvest tier, clamped to tiers 1 to 4. Pair with {@link #harvest}. */
    public static TagKey<Block> incorrectFor(int harvest) {
        // Tier 0 or below maps to the stone tag, and 5 or above to the netherite tag.
        return switch (Math.max(1, Math.min(4, harvest))) {
            case 1 -> BlockTags.INCORRECT_FOR_STONE_TOOL;
            case 2 -> BlockTags.INCORRECT_FOR_IRON_TOOL;
            case 3 -> BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
            default -> BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
        };
    }

    /**
     * Mining speed: the recipe speed at the recipe metal, headless, or when it is 1 or less; otherwise scaled by the metal's
     * speed relative to the recipe metal, capped at the larger of {@code spec.speedCap} and the recipe speed.
     */
    public static float speed(Spec spec, @Nullable ToolHead metal, float recipeSpeed) {
        // A recipe speed of 1 or less is never scaled, even by a faster metal.
        if (metal == null || metal == spec.recipeHead() || recipeSpeed <= 1.0f) return recipeSpeed;
        // With recipe speed 8, metal speed 12 and recipe-metal speed 6, the scaled speed is 16.
        // The cap is max(14, 8), so a speedCap of 14 gives 14. A slower metal is not floored: at
        // metal speed 4 the result is 8 * 4 / 6 ≈ 5.33.
        return Math.min(Math.max(spec.speedCap(), recipeSpeed),
                recipeSpeed * metal.speed / spec.recipeHead().speed);
    }
}
