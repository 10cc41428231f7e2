package com.belvatix.toolkit;

import com.belvatix.item.ElectricToolItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.GrindstoneEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Precision mode has no flag of its own. It is the silk touch enchantment on a precision tool.
 */
public final class PrecisionMode {
    /**
     * How many times a drill's per-block energy a precision break costs.
     */
    public static final int SURCHARGE = 3;

    /**
     * True when a precision tool carries silk touch.
     */
    public static boolean on(ItemStack stack) {
        // Silk touch on an item outside PRECISION_TOOLS does not count.
        if (!stack.is(ToolkitItems.PRECISION_TOOLS)) return false;
        for (Holder<Enchantment> enchantment : stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).keySet()) {
            if (enchantment.is(Enchantments.SILK_TOUCH)) return true;
        }
        return false;
    }

    /**
     * Set/clear the flag — a silk touch enchantment on the stack. Returns the new state.
     */
    public static boolean set(Level level, ItemStack stack, boolean on) {
        if (on) {
            stack.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
        } else {
            // Removes every silk touch entry, whatever its level.
            EnchantmentHelper.updateEnchantments(stack, enchantments -> enchantments.removeIf(enchantment -> enchantment.is(Enchantments.SILK_TOUCH)));
        }
        return on;
    }

    /**
     * Sneak-use with a precision tool toggles precision mode.
     */
    public static void toggle(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        Player player = event.getEntity();
        // Other items and non-sneaking use leave the event untouched.
        if (!stack.is(ToolkitItems.PRECISION_TOOLS) || !player.isSecondaryUseActive()) return;
        if (!event.getLevel().isClientSide()) {
            boolean now = set(event.getLevel(), stack, !on(stack));
            player.sendOverlayMessage(Component.translatable(now ? "message.belvatix.precision_on" : "message.belvatix.precision_off"));
        }
        // Cancelled on both sides so the item's own use doesn't also run.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * While on, a powered drill's break needs {@link #SURCHARGE} times its per-block energy in store and takes
     * {@code SURCHARGE - 1} of those shares here; short of that, the break is cancelled.
     */
    public static void onBreak(BreakBlockEvent event) {
        // Skipped for already-cancelled breaks, breaks without a player, instabuild players, and
        // breaks during PlayerBreaks, which the beam cutter uses.
        if (event.isCanceled() || event.getPlayer() == null || event.getPlayer().getAbilities().instabuild || PlayerBreaks.active())
            return;
        ItemStack tool = event.getPlayer().getMainHandItem();
        if (!(tool.getItem() instanceof ElectricToolItem drill) || !PrecisionMode.on(tool) || !drill.working(tool)) return;
        if (event.getState().getDestroySpeed(event.getLevel(), event.getPos()) == 0f) return; // instant-break blocks cost nothing extra
        // For example, with 100 EU per block, the break needs 300 stored and 200 are taken here.
        // The long math keeps the product from overflowing.
        if (drill.energy(tool) < SURCHARGE * (long) drill.euPerBlock) {
            // Not enough charge: refuse the break.
            event.getPlayer().sendOverlayMessage(Component.translatable("message.belvatix.precision_flat", SURCHARGE));
            event.setCanceled(true);
            return;
        }
        drill.setEnergy(tool, drill.energy(tool) - (SURCHARGE - 1L) * drill.euPerBlock);
    }

    /**
     * A precision tool that is on can't be placed in a grindstone.
     */
    public static void onGrindstone(GrindstoneEvent.OnPlaceItem event) {
        // Grinding would strip the silk touch, which is the mode itself, so a tool in precision
        // mode is refused.
        if (on(event.getTopItem()) || on(event.getBottomItem())) event.setCanceled(true);
    }

    /**
     * Adds the precision state to a precision tool's tooltip.
     */
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!stack.is(ToolkitItems.PRECISION_TOOLS)) return;
        // SURCHARGE fills the translation's argument in both states.
        event.getToolTip().add(Component.translatable(on(stack) ? "tooltip.belvatix.precision_on" : "tooltip.belvatix.precision_off", SURCHARGE).withStyle(on(stack) ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
    }

    private PrecisionMode() {
    }
}
