package com.belvatix.material;

import com.belvatix.item.FluidCellItem;
import com.belvatix.registry.ModDataComponents;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

import org.jspecify.annotations.Nullable;

/**
 * Adds the chemical formula of a material's items and of filled fluid cells to
 * their tooltips, in yellow, right under the name.
 */
public final class FormulaTooltips {

    private FormulaTooltips() {
    }

    /**
     * Built once on first use and never rebuilt, so items registered after that get no formula.
     */
    private static @Nullable Map<Item, String> byItem;

    /** Insert the formula as the second tooltip line, if the stack has one. */
    public static void tooltip(ItemTooltipEvent event) {
        String formula = formula(event.getItemStack());
        if (formula == null) {
            return;
        }
        // Index 1 puts the formula under the name. An empty tooltip gets it at 0, because adding
        // at 1 would throw.
        int at = Math.min(1, event.getToolTip().size());
        event.getToolTip().add(at, Component.literal(Formulas.display(formula)).withStyle(ChatFormatting.YELLOW));
    }

    /**
     * The formula of a stack, or null: fluid cells by their fluid content,
     * other items by the material they are a form of.
     */
    public static @Nullable String formula(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        if (stack.getItem() instanceof FluidCellItem) {
            // A cell without the content component reads as empty and gets no formula.
            var content = stack.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);
            return content.isEmpty() ? null
                    : Formulas.FLUIDS.get(BuiltInRegistries.FLUID.getKey(content.getFluid()).getPath());
        }
        return items().get(stack.getItem());
    }

    /**
     * Every registered form item of a material that has a formula, mapped to
     * that formula. The first material to claim an item wins. Built on first use.
     */
    private static Map<Item, String> items() {
        if (byItem == null) {
            var map = new HashMap<Item, String>();
            for (TechMaterial m : Materials.ALL) {
                String f = Formulas.MATERIALS.get(m.id());
                if (f == null) {
                    continue;
                }
                for (Form form : Form.values()) {
                    if (m.hasForm(form)) {
                        // Forms whose item isn't registered are skipped.
                        BuiltInRegistries.ITEM.getOptional(Identifier.parse(m.itemId(form)))
                                .ifPresent(item -> map.putIfAbsent(item, f));
                    }
                }
            }
            byItem = map;
        }
        return byItem;
    }

}
