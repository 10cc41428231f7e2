// Stand-in for the host: what a recipe viewer shows in one slot.
package net.minecraft.world.item.crafting.display;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public interface SlotDisplay {
    List<ItemStack> resolveForStacks(ContextMap context);

    default ItemStack resolveForFirstStack(ContextMap context) {
        List<ItemStack> stacks = resolveForStacks(context);
        return stacks.isEmpty() ? ItemStack.EMPTY : stacks.getFirst();
    }

    record Empty() implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(); }
    }

    record ItemSlotDisplay(Holder<Item> item) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(new ItemStack(item)); }
    }

    record ItemStackSlotDisplay(ItemStackTemplate stack) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(stack.create()); }
    }

    record TagSlotDisplay(HolderSet<Item> tag) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) {
            // The tag here is a HolderSet resolved without the context. Vanilla's tag display
            // holds a tag key and looks it up through the context.
            return tag.stream().map(ItemStack::new).toList();
        }
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) {
            List<ItemStack> all = new ArrayList<>();
            for (SlotDisplay display : contents) all.addAll(display.resolveForStacks(context));
            return all;
        }
    }

    record SmithingTrimDemoSlotDisplay(SlotDisplay base, SlotDisplay material, SlotDisplay pattern) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(ContextMap context) { return base.resolveForStacks(context); }
    }
}
