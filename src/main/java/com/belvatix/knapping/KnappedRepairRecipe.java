package com.belvatix.knapping;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RepairItemRecipe;
import net.minecraft.world.level.Level;

/**
 * Repair-combining for knapped tools: matches only when every stack in the grid is of one material, and keeps
 * that material on the mended tool.
 */
public class KnappedRepairRecipe extends RepairItemRecipe {
    public static final KnappedRepairRecipe INSTANCE = new KnappedRepairRecipe();

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // A grid that mixes materials never matches, even if plain repair would.
        return super.matches(input, level) && oneStone(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        ItemStack mended = super.assemble(input);
        KnapMaterial stone = oneStone(input);
        // An empty repair result, or a grid whose materials disagree, yields nothing.
        if (mended.isEmpty() || stone == null) return ItemStack.EMPTY;
        // Rock tools carry no stamp, so the plain repair result stands.
        if (stone == KnapMaterial.ROCK) return mended;
        // Stamping resets max damage from the item's default; keep the mended bar as it was.
        int max = mended.getMaxDamage();
        int damage = mended.getDamageValue();
        stone.stamp(mended);
        mended.set(DataComponents.MAX_DAMAGE, max);
        mended.setDamageValue(damage);
        return mended;
    }

    private static KnapMaterial oneStone(CraftingInput input) {
        KnapMaterial stone = null;
        // Empty slots are skipped; an all-empty grid gives null.
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty()) continue;
            KnapMaterial own = KnapMaterial.of(stack);
            // The first slot with a different material ends the search with null.
            if (stone != null && stone != own) return null;
            stone = own;
        }
        return stone;
    }

    @Override
    public RecipeSerializer<KnappedRepairRecipe> getSerializer() {
        return Knapping.REPAIR_SERIALIZER.get();
    }
}
