package com.belvatix.tool;

import com.mojang.serialization.MapCodec;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Re-fitting a tool's head: craft a tool that takes heads together with a head item of the part it takes, and the
 * result is the tool with the new head fitted (carrying over the head's wear). The old fitted head, if any, is
 * returned in the tool's slot.
 *
 * <p>Matching walks every occupied slot instead of fixing the shape, so only the contents matter: exactly the
 * tool and one head.
 */
public class HeadRefitRecipe extends CustomRecipe {

    /**
     * The recipe holds no state; the unit codecs write nothing to data or to the wire.
     */
    public static final HeadRefitRecipe INSTANCE = new HeadRefitRecipe();
    public static final MapCodec<HeadRefitRecipe> MAP_CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<RegistryFriendlyByteBuf, HeadRefitRecipe> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return find(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        Found found = find(input);
        if (found == null) return ItemStack.EMPTY;
        // The copy leaves the grid stack untouched. set() below replaces any head already fitted.
        ItemStack tool = found.tool().copyWithCount(1);
        // the new head is recorded by its item path, with the wear it carried
        String head = BuiltInRegistries.ITEM.getKey(found.head().getItem()).getPath();
        tool.set(
                ModDataComponents.FITTED_HEAD.get(),
                new ToolHeads.Fitted(head, found.head().getOrDefault(ModDataComponents.HEAD_WEAR.get(), 0)));
        return tool;
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // everything is consumed; the previously fitted head comes back in the tool's slot
        NonNullList<ItemStack> left = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        Found found = find(input);
        if (found != null) {
            ToolHeads.Fitted old = ToolHeads.fitted(found.tool());
            // A tool with no fitted head gives nothing back.
            if (old != null) left.set(found.toolSlot(), ToolHeads.takeOff(old));
        }
        return left;
    }

    /** The tool and its next head; {@code null} unless the grid is exactly those two things and the head fits the tool's part. */
    private static @Nullable Found find(CraftingInput input) {
        int toolSlot = -1;
        ItemStack tool = ItemStack.EMPTY;
        // The list holds every non-tool stack, so more than one extra item fails the size test.
        List<ItemStack> others = new ArrayList<>(2);
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty()) continue;
            // The first stack with a spec becomes the tool. A second such tool lands in others and
            // makes the match fail.
            if (ToolHeads.spec(stack) != null && tool.isEmpty()) {
                tool = stack;
                toolSlot = slot;
            } else {
                others.add(stack);
            }
        }
        // Stacks are counted by slot, not by item count.
        if (tool.isEmpty() || others.size() != 1) return null;
        ToolHeads.Spec spec = ToolHeads.spec(tool);
        ItemStack head = others.getFirst();
        // The single other stack must be a head for the tool's part.
        if (spec == null || ToolHeads.headItemMetal(head, spec.part()) == null) return null;
        return new Found(toolSlot, tool, head);
    }

    public RecipeSerializer<HeadRefitRecipe> getSerializer() {
        return PowerRegistry.HEAD_REFIT_RECIPE.get();
    }

    private record Found(int toolSlot, ItemStack tool, ItemStack head) {}
}
