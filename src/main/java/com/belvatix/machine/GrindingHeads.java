package com.belvatix.machine;

import com.belvatix.registry.MachineMultiblocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Grinding heads: wearable heads for the grinder that add to its yield. */
public final class GrindingHeads {
    /** The diamond head's uses. */
    public static final int DIAMOND_USES = 256;
    /** The tungsten head's uses. */
    public static final int TUNGSTEN_USES = 1024;
    /** Speed factor with a head fitted. */
    public static final double SPEED = 0.5;

    public static boolean isHead(ItemStack stack) {
        return stack.is(MachineMultiblocks.DIAMOND_GRINDING_HEAD.get())
                || stack.is(MachineMultiblocks.TUNGSTEN_GRINDING_HEAD.get());
    }

    /** Heads only help the grinder. */
    public static boolean usedBy(IndustrialKind kind) {
        return kind == IndustrialKind.GRINDER;
    }

    /** Wear the head by one use; at max damage the head is used up. */
    public static void wear(ItemStack head) {
        // With max damage 256, the 256th wear consumes the head.
        int damage = head.getDamageValue() + 1;
        if (damage >= head.getMaxDamage()) {
            head.shrink(1);
        } else {
            head.setDamageValue(damage);
        }
    }

    /** A copy of {@code results} with one extra of the first output. */
    public static List<ItemStack> withHead(List<ItemStack> results) {
        List<ItemStack> more = new ArrayList<>();
        for (ItemStack result : results) more.add(result.copy());
        // Only the first output grows; an empty list stays empty, and the caller's stacks are
        // never changed.
        if (!more.isEmpty()) more.getFirst().grow(1);
        return more;
    }

    private GrindingHeads() {}
}
