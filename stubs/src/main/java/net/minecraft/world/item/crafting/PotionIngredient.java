// Stand-in for the host: an ingredient that may also require certain potions.
package net.minecraft.world.item.crafting;

import java.util.Optional;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.predicates.PotionsPredicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;

public record PotionIngredient(Ingredient ingredient, Optional<PotionsPredicate> potions) {
    public boolean test(ItemStack stack) {
        if (!ingredient.test(stack)) return false;
        if (potions.isEmpty() || potions.get().potions().isEmpty()) return true;
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        return contents != null && contents.potion().map(p -> potions.get().potions().get().stream().anyMatch(h -> h.value() == p.value())).orElse(false);
    }
}
