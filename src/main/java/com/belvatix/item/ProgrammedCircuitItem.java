/*
 * Keeps a configuration number from 1 to MAX in the stack's CIRCUIT_CONFIG component, read with a
 * default of 1, cycled by right-click and shown in the item name. usedBy answers, per
 * AdvancedProcess, whether any processing recipe lists this item among its catalysts. It caches
 * each answer in a static map tied to the identity of the level's current recipe map, and forget
 * wipes that cache. Both cache methods are synchronized on the class because the map and its owner
 * field are shared statics.
 */
package com.belvatix.item;

import com.belvatix.machine.AdvancedProcess;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.registry.ModItems;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** A programmed circuit carrying a configuration number from 1 to {@link #MAX}. Right-click
 *  steps the number up, sneak-right-click steps it down, wrapping around. */
public class ProgrammedCircuitItem extends Item {

    public static final int MAX = 24;

    public ProgrammedCircuitItem(Properties properties) {
        super(properties);
    }

    /**
     * Stacks without the component read as 1.
     */
    public static int config(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.CIRCUIT_CONFIG.get(), 1);
    }

    /**
     * The number is stored as given, with no range check.
     */
    public static ItemStack ghost(int config) {
        ItemStack stack = new ItemStack(ModItems.PROGRAMMED_CIRCUIT.get());
        stack.set(ModDataComponents.CIRCUIT_CONFIG.get(), config);
        return stack;
    }

    // Per-process cache of whether any recipe takes the circuit as a catalyst; reset whenever
    // the level's recipe map changes.
    private static final Map<AdvancedProcess, Boolean> USED = new EnumMap<>(AdvancedProcess.class);
    /**
     * Compared by reference: when the level hands out a different recipe map object, USED is
     * cleared before it is used again.
     */
    private static Object usedFor;

    public static synchronized void forget() {
        USED.clear();
        usedFor = null;
    }

    /** Whether any processing recipe of the given processes takes a programmed circuit as a
     *  catalyst. */
    public static synchronized boolean usedBy(ServerLevel level, List<AdvancedProcess> processes) {
        Object recipes = level.recipeAccess().recipeMap();
        if (usedFor != recipes) {
            USED.clear();
            usedFor = recipes;
        }
        ItemStack probe = new ItemStack(ModItems.PROGRAMMED_CIRCUIT.get());
        for (AdvancedProcess process : processes) {
            // Each process has its recipes scanned at most once per recipe map. The first process
            // whose recipes take the circuit returns true at once, and an empty list returns
            // false.
            boolean used = USED.computeIfAbsent(process, kind ->
                    level.recipeAccess().recipeMap().byType(ModRecipes.processingType(kind)).stream()
                            .anyMatch(holder -> holder.value()
                                    .catalysts().stream().anyMatch(catalyst ->
                                            catalyst.items().anyMatch(item -> item.value() == probe.getItem()))))
                    .booleanValue();
            if (used) {
                return true;
            }
        }
        return false;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Shifts to a 0-based value, adds or subtracts 1, and wraps with a double modulo so
        // negatives stay in range. Config 1 with sneak gives ((0-1)%24+24)%24+1 = 24, and config
        // 24 without sneak gives (24%24+24)%24+1 = 1.
        int next = ((config(stack) - 1 + (player.isSecondaryUseActive() ? -1 : 1)) % MAX + MAX) % MAX + 1;
        // The stack is updated on both client and server, but only the server sends the overlay
        // message.
        stack.set(ModDataComponents.CIRCUIT_CONFIG.get(), next);
        if (!level.isClientSide()) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.circuit_set", next));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable("item.belvatix.programmed_circuit.numbered", config(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                java.util.function.Consumer<Component> lines, TooltipFlag flag) {
        lines.accept(Component.translatable("tooltip.belvatix.programmed_circuit")
                .withStyle(ChatFormatting.GRAY));
    }
}
