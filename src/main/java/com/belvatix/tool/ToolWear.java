package com.belvatix.tool;

import com.belvatix.item.ElectricHandToolItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Charges one use of a tool: electric tools drain energy and wear their head, the rest take one point of durability. */
public final class ToolWear {
    private ToolWear() {}

    /** For a tool used by an entity from an equipment slot. */
    public static void use(ItemStack stack, LivingEntity user, EquipmentSlot slot) {
        // A charged electric tool with a head never loses durability through this method.
        if (payEnergy(stack)) return;

        stack.hurtAndBreak(1, user, slot);
    }

    /** For a tool carried by a player; damage is only applied on the server and skipped in creative. */
    public static void useCarried(ItemStack stack, Player player) {
        if (payEnergy(stack)) return;

        // Creative players, unbreakable stacks and non-damageable stacks take no damage.
        if (player.hasInfiniteMaterials() || stack.has(DataComponents.UNBREAKABLE) || !stack.isDamageableItem()) return;

        // On the client, nothing further happens.
        if (player.level() instanceof ServerLevel server) {
            // A player that is not a ServerPlayer is passed as null. The break callback does
            // nothing.
            stack.hurtAndBreak(1, server, player instanceof ServerPlayer sp ? sp : null, item -> {});
        }
    }

    /**
     * For a tool used in a crafting grid.
     * Returns false when the use would break it; the damage is then not applied.
     */
    public static boolean useInGrid(ItemStack stack) {
        if (payEnergy(stack)) return true;

        if (stack.has(DataComponents.UNBREAKABLE) || !stack.isDamageableItem()) return true;

        // With max damage 100, a tool at 99 is refused and left unchanged, so a grid tool stops
        // one point short of breaking.
        int damage = stack.getDamageValue() + 1;
        if (damage >= stack.getMaxDamage()) return false;

        stack.setDamageValue(damage);
        return true;
    }

    // An electric tool with a head and enough charge pays in energy and head wear instead of durability.
    private static boolean payEnergy(ItemStack stack) {
        if (stack.getItem() instanceof ElectricHandToolItem tool) {
            // A headless or undercharged electric tool falls through to the durability path.
            if (tool.energy(stack) >= tool.euPerUse && !ToolHeads.headless(stack)) {
                tool.setEnergy(stack, tool.energy(stack) - tool.euPerUse);
                // The use is paid even when this wear breaks the head off and leaves the tool
                // headless.
                ToolHeads.wear(stack);

                return true;
            }
        }

        return false;
    }
}
