// Stand-in for the host: two damaged items of one kind combine into one with their durability summed.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RepairItemRecipe extends CustomRecipe {
    private static final RepairItemRecipe INSTANCE = new RepairItemRecipe();
    private static final RecipeSerializer<RepairItemRecipe> SERIALIZER =
            new RecipeSerializer<>(MapCodec.unit(INSTANCE), StreamCodec.unit(INSTANCE));

    private static ItemStack[] pair(CraftingInput input) {
        ItemStack first = null;
        ItemStack second = null;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            if (first == null) first = stack;
            else if (second == null) second = stack;
            else return null;
        }
        if (first == null || second == null) return null;
        if (!first.is(second.getItem()) || first.getCount() != 1 || second.getCount() != 1) return null;
        if (!first.isDamageableItem() || !first.getItem().isCombineRepairable(first)
                || !second.getItem().isCombineRepairable(second)) return null;
        return new ItemStack[] {first, second};
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return pair(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        ItemStack[] pair = pair(input);
        if (pair == null) return ItemStack.EMPTY;
        int max = pair[0].getMaxDamage();
        int left = (max - pair[0].getDamageValue()) + (max - pair[1].getDamageValue()) + max * 5 / 100;
        // The result gets no enchantments. Vanilla carries over each curse found on either input,
        // at the higher of its two levels.
        ItemStack result = new ItemStack(pair[0].getItem());
        result.set(DataComponents.MAX_DAMAGE, max);
        result.setDamageValue(Math.max(max - left, 0));
        return result;
    }

    @Override
    public RecipeSerializer<? extends RepairItemRecipe> getSerializer() {
        return SERIALIZER;
    }
}
