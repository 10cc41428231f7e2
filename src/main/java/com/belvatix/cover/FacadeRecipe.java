/*
 * Crafts a facade cover that wears a block from a grid holding one facade cover and one item that
 * can back a facade. The matches and assemble methods run the same grid scan, so the check and the
 * result come from one rule.
 */
package com.belvatix.cover;

import com.mojang.serialization.MapCodec;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The facade cover recipe: exactly one facade cover plus exactly one block item that can back a facade gives a
 *  facade cover wearing that block. */
public class FacadeRecipe extends CustomRecipe {
    public static final FacadeRecipe INSTANCE = new FacadeRecipe();

    /**
     * The recipe carries no data, so both codecs encode nothing and decode to the shared INSTANCE.
     */
    public static final MapCodec<FacadeRecipe> MAP_CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<RegistryFriendlyByteBuf, FacadeRecipe> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return block(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        BlockState block = block(input);
        return block == null ? ItemStack.EMPTY : Facades.item(block);
    }

    /**
     * Scans every slot and skips empty ones. It returns null as soon as it finds a second cover, a
     * second block item or an item that can't back a facade; one cover plus one fitting block
     * yields that block's default state.
     */
    private static BlockState block(CraftingInput input) {
        int covers = 0;
        BlockState block = null;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (Facades.isFacadeCover(stack)) {
                if (++covers > 1) {
                    return null;
                }
            } else if (block != null || Facades.fitting(stack) == null) {
                return null; // a second block, or something that can't become a facade
            } else {
                block = Facades.fitting(stack);
            }
        }
        // A grid with no cover also fails here, so a lone block item never matches.
        return covers == 1 ? block : null;
    }

    @Override
    public RecipeSerializer<FacadeRecipe> getSerializer() {
        return PowerRegistry.FACADE_RECIPE.get();
    }
}
