package com.belvatix.client.index;

import com.belvatix.client.FluidColors;
import com.belvatix.client.depot.DepotClientView;
import com.belvatix.index.TooltipLines;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.fml.ModList;

import org.jspecify.annotations.Nullable;

/**
 * Tooltip lines for items and fluids in the index: the vanilla lines plus the owning mod's name and, for
 * items, how many sit in the depot.
 */
public final class IndexTooltips {

    private IndexTooltips() {
    }

    /**
     * The display name for a mod namespace, looked up through the loaded mod list.
     */
    public static String modName(String namespace) {
        // This returns null when no loaded mod has that id; TooltipLines.modName decides what to
        // show then.
        return TooltipLines.modName(namespace, id -> ModList.get().getModContainerById(id)
                .map(container -> container.getModInfo().getDisplayName()).orElse(null));
    }

    private static Component modLine(String name) {
        return Component.literal(name).withStyle(ChatFormatting.BLUE, ChatFormatting.ITALIC);
    }

    /** The stack the cached lines belong to. */
    private static @Nullable ItemStack cachedStack;
    private static long cachedKey;

    /**
     * {@link #item} for the same stack, rebuilt only when something it shows could change: the stack
     * identity, the game tick, the tooltip flag, shift, control, and the depot's contents.
     */
    private static List<Component> cachedLines = List.of();

    private static List<Component> cachedItem(ItemStack stack) {
        var mc = Minecraft.getInstance();
        long tick = TechyIndexClient.clientTicks;
        // Everything that can change the drawn lines, folded into one key.
        long key = tick * 31L + (mc.options.advancedItemTooltips ? 1 : 0) + (mc.hasShiftDown() ? 2 : 0)
                + (mc.hasControlDown() ? 4 : 0) + DepotClientView.version() * 8191L;
        // This compares identity, not contents, so an equal but separate stack still rebuilds.
        if (stack != cachedStack || key != cachedKey) {
            cachedStack = stack;
            cachedKey = key;
            // The cached list is immutable, so show copies it before appending.
            cachedLines = List.copyOf(item(stack));
        }
        return cachedLines;
    }

    /**
     * The item's own tooltip, with its mod named and a depot line giving the count and the part of it
     * that is away.
     */
    public static List<Component> item(ItemStack stack) {
        List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), stack));
        String mod = modName(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace());
        if (TooltipLines.needsModLine(lines.stream().map(Component::getString).toList(), mod)) lines.add(modLine(mod));

        // depot[0] plus depot[1] is the total and depot[1] is the part away. The result is null
        // when the depot has no entry, and then no line is added.
        long[] depot = DepotClientView.count(stack);
        if (depot != null) {
            // Locale.ROOT grouping gives, for example, 12345 as "12,345" in every locale.
            String all = String.format(Locale.ROOT, "%,d", depot[0] + depot[1]);
            lines.add(depot[1] > 0
                    ? Component.translatable("index.belvatix.in_depot_away", all,
                            String.format(Locale.ROOT, "%,d", depot[1])).withStyle(ChatFormatting.GOLD)
                    : Component.translatable("index.belvatix.in_depot", all).withStyle(ChatFormatting.GOLD));
        }
        return lines;
    }

    /**
     * A fluid's tooltip: its name, the detail lines from {@link TooltipLines#fluid}, and the mod line.
     */
    public static List<Component> fluid(Fluid fluid, int amount) {
        Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        boolean advanced = Minecraft.getInstance().options.advancedItemTooltips;
        List<String> text = TooltipLines.fluid(
                FluidColors.name(fluid).getString(), amount,
                id.toString(), advanced, modName(id.getNamespace()),
                IndexClientSettings.FLUID_BUCKETS.get());
        List<Component> lines = new ArrayList<>();
        // The name is taken as a component rather than text.get(0), so the fluid's own styling is
        // kept.
        lines.add(FluidColors.name(fluid).copy());
        // The first line is the name and the last the mod; the lines between are dimmed.
        for (int i = 1; i < text.size() - 1; i++) {
            lines.add(Component.literal(text.get(i)).withStyle(ChatFormatting.DARK_GRAY));
        }
        lines.add(modLine(text.getLast()));
        return lines;
    }

    /** The item's tooltip with the caller's extra lines appended. */
    public static void show(GuiGraphicsExtractor graphics, Font font,
                            ItemStack stack, List<Component> extra, int mouseX, int mouseY) {
        var own = cachedItem(stack);
        // With no extras, the cached immutable list is passed straight through.
        List<Component> lines = own;
        // Copied only when there is something to append.
        if (!extra.isEmpty()) {
            lines = new ArrayList<>(own.size() + extra.size());
            lines.addAll(own);
            lines.addAll(extra);
        }
        graphics.setTooltipForNextFrame(font, lines, stack.getTooltipImage(), stack, mouseX, mouseY);
    }

    /** A transfer hint: the run count when above one, and what is missing. */
    public static void showTransfer(GuiGraphicsExtractor graphics, Font font,
                                    List<Component> missing, int sets, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("index.belvatix.transfer"));
        // Only a multiplied transfer names its run count.
        if (sets > 1) {
            lines.add(Component.translatable("index.belvatix.transfer_sets", sets)
                    .withStyle(IndexColors.goodText()));
        }
        if (!missing.isEmpty()) {
            lines.add(Component.translatable("index.belvatix.missing").withStyle(IndexColors.badText()));
            lines.addAll(missing);
        }
        graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
    }

    /** A fluid's tooltip with the caller's extra lines appended. */
    public static void showFluid(GuiGraphicsExtractor graphics, Font font,
                                 Fluid fluid, int amount,
                                 List<Component> extra, int mouseX, int mouseY) {
        List<Component> lines = fluid(fluid, amount);
        // fluid returns a new mutable list on every call, so appending here touches no shared
        // state.
        lines.addAll(extra);
        // Fluids have no tooltip image.
        graphics.setTooltipForNextFrame(font, lines, Optional.empty(), mouseX, mouseY);
    }


}
