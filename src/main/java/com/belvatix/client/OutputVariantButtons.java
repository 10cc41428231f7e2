package com.belvatix.client;

import com.belvatix.compat.OutputChoices;
import com.belvatix.compat.OutputUnifier;
import com.belvatix.menu.MachineMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Small buttons above a machine's output slots that step the output through the interchangeable
 * items of its tag (see {@link OutputChoices}).
 *
 * Each button is {@code 11×11} and sits up and to the right of its slot.
 */
final class OutputVariantButtons {
    private static final WidgetSprites SPRITES = new WidgetSprites(
        Identifier.fromNamespaceAndPath("belvatix", "output_variant"),
        Identifier.fromNamespaceAndPath("belvatix", "output_variant_highlighted"));

    /**
     * One entry per output slot. output counts only output slots, in menu order, and also indexes
     * choices.recent().
     */
    private record Entry(Slot slot, int output, Button button) {}

    private final MachineMenu menu;
    private final List<Entry> entries = new ArrayList<>();

    /**
     * Create the buttons for a panel whose origin is {@code (left, top)}. Only output slots
     * get one; each starts hidden until {@link #update} shows it.
     *
     * {@code add} registers the widget with the screen.
     */
    @SuppressWarnings("this-escape")
    OutputVariantButtons(MachineMenu menu, int left, int top, Consumer<Button> add) {
        this.menu = menu;
        int output = 0;
        for (Slot slot : menu.slots) {
            if (!MachineMenu.isOutputSlot(slot)) continue;
            // The button's press handler captures this copy, so each button keeps its own index
            // while output keeps counting.
            int i = output++;
            // The button's corner is 3 px right of and 14 px above the slot's corner, so the 11 px
            // button ends 3 px above the slot.
            Button button = new ImageButton(left + slot.x + 3, top + slot.y - 14, 11, 11, SPRITES,
                b -> press(i),
                Component.translatable("gui.belvatix.output_variant_button"));
            button.visible = false;
            add.accept(button);
            entries.add(new Entry(slot, i, button));
        }
    }

    /** Show the buttons while they have something to offer, naming the form they'd switch to. */
    void update() {
        OutputChoices.Sync choices = OutputChoices.forMenu(menu.containerId);
        for (Entry entry : entries) {
            ItemStack shown = shown(entry, choices);
            // With no sync for this menu, or a machine that makes no outputs, there is no tag and
            // the button hides.
            TagKey<Item> tag = choices != null && choices.makesOutputs() ? OutputChoices.buttonTag(shown) : null;
            entry.button.visible = tag != null;
            if (tag == null) continue;
            Item current = OutputChoices.current(tag, choices, shown.getItem());
            Item next = OutputChoices.next(tag, current);
            entry.button.setTooltip(Tooltip.create(
                Component.translatable("gui.belvatix.output_variant",
                        new ItemStack(current).getHoverName(), OutputUnifier.modName(current))
                    .append("\n").append(Component.translatable("gui.belvatix.output_variant_next",
                        new ItemStack(next).getHoverName(), OutputUnifier.modName(next)))
                    .append("\n").append(Component.translatable("gui.belvatix.output_variant_tag",
                            "#" + tag.location()).withStyle(ChatFormatting.GRAY))));
        }
    }

    /**
     * The target is worked out again from the latest sync rather than from the tooltip, so a press
     * asks for the form after the one current now. Only the matching entry acts, and a slot with
     * no tag sends nothing.
     */
    private void press(int output) {
        OutputChoices.Sync choices = OutputChoices.forMenu(menu.containerId);
        for (Entry entry : entries) {
            if (entry.output != output) continue;
            ItemStack shown = shown(entry, choices);
            TagKey<Item> tag = choices == null ? null : OutputChoices.buttonTag(shown);
            if (tag == null) return;
            Item next = OutputChoices.next(tag, OutputChoices.current(tag, choices, shown.getItem()));
            ClientPacketDistributor.sendToServer(new OutputChoices.Choose(menu.containerId, tag.location(), next));
        }
    }

    /**
     * What this slot is showing: the live stack, or, while the slot is empty, the item it
     * recently produced. Otherwise the (empty) stack in the slot.
     */
    private static ItemStack shown(Entry entry, OutputChoices.@Nullable Sync choices) {
        ItemStack inSlot = entry.slot.getItem();
        // The size check lets a recent list shorter than the output slots fall back to the empty
        // stack for the later slots.
        if (inSlot.isEmpty() && choices != null && entry.output < choices.recent().size()) {
            return new ItemStack(choices.recent().get(entry.output));
        }
        return inSlot;
    }
}
