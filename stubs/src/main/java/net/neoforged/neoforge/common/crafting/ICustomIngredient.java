// Stand-in for the host: an ingredient with its own matching logic, carried inside an Ingredient.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public interface ICustomIngredient {
    boolean test(ItemStack stack);

    Stream<Holder<Item>> items();

    boolean isSimple();

    IngredientType<?> getType();

    default SlotDisplay display() {
        return new SlotDisplay.Composite(items().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList());
    }
}
