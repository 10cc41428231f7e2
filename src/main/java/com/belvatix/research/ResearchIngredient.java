/*
 * Matches crafting inputs by the research ids they carry rather than by item alone: test delegates
 * to Research.holds, so a Data Stick or Data Orb passes when its legacy single id or its id list
 * contains the recorded research, and any other stack fails because Research.all returns an empty
 * list for non-cards. The codecs carry just that id string, items lists both card types as
 * candidates, and display shows a stick stamped through the legacy component, which the same
 * lookup also reads.
 */
package com.belvatix.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.belvatix.registry.MachineRegistries;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/**
 * A crafting ingredient that accepts any {@link ModItems#DATA_STICK} or
 * {@link PowerRegistry#DATA_ORB} holding the given research id. Lets a recipe
 * require a research without binding to a specific card instance.
 * Recipe displays show a stamped stick.
 */
public record ResearchIngredient(String research) implements ICustomIngredient {
    /**
     * Reads and writes the ingredient as an object with a single "research" string field.
     */
    public static final MapCodec<ResearchIngredient> CODEC =
            Codec.STRING.fieldOf("research").xmap(ResearchIngredient::new, ResearchIngredient::research);

    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchIngredient> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(ResearchIngredient::new, ResearchIngredient::research).cast();

    @Override
    public boolean test(ItemStack stack) {
        return Research.holds(stack, research);
    }

    @Override
    public Stream<Holder<Item>> items() {
        return Stream.<Holder<Item>>of(ModItems.DATA_STICK, PowerRegistry.DATA_ORB);
    }

    @Override
    public SlotDisplay display() {
        ItemStack stamped = new ItemStack(ModItems.DATA_STICK.get());
        stamped.set(ModDataComponents.RESEARCH.get(), research);
        return new SlotDisplay.ItemStackSlotDisplay(ItemStackTemplate.fromNonEmptyStack(stamped));
    }

    @Override
    public boolean isSimple() {
        // Matching depends on data components, not just the item, so each stack must go through
        // test.
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return MachineRegistries.RESEARCH_INGREDIENT.get();
    }
}
