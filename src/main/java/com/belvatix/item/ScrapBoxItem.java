/*
 * Turns a right-click into one weighted draw from a fixed loot table. use calls roll with the
 * level's random source, puts the result in the player's inventory or drops it at their feet,
 * plays a sound and spends one box. The table is a static List.of list, so roll reads no state
 * other than it.
 */
package com.belvatix.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A scrap box: right-click to tear it open and keep what fell out, rolled off a weighted
 * table of common items.
 */
public class ScrapBoxItem extends Item {

    /**
     * Weight is relative odds, not a percentage: an entry's chance is its weight over the sum of
     * all weights, and count is the stack size given.
     */
    private record Loot(String id, int count, int weight) {}

    /**
     * roll walks these entries from top to bottom. The weights sum to 667, so a diamond comes one
     * roll in 667 and dirt 100 rolls in 667.
     */
    private static final List<Loot> LOOT = List.of(
            new Loot("minecraft:dirt", 1, 100),
            new Loot("minecraft:cobblestone", 1, 100),
            new Loot("minecraft:gravel", 1, 60),
            new Loot("minecraft:stick", 2, 60),
            new Loot("minecraft:string", 1, 40),
            new Loot("minecraft:bone", 1, 40),
            new Loot("minecraft:rotten_flesh", 1, 40),
            new Loot("minecraft:coal", 1, 40),
            new Loot("minecraft:bread", 1, 30),
            new Loot("minecraft:iron_nugget", 3, 30),
            new Loot("minecraft:gold_nugget", 3, 15),
            new Loot("minecraft:redstone", 2, 25),
            new Loot("minecraft:gunpowder", 1, 20),
            new Loot("minecraft:glowstone_dust", 1, 15),
            new Loot("minecraft:iron_ingot", 1, 10),
            new Loot("minecraft:copper_ingot", 1, 12),
            new Loot("belvatix:sticky_resin", 1, 15),
            new Loot("belvatix:rubber_sheet", 1, 8),
            new Loot("belvatix:basic_circuit", 1, 3),
            new Loot("minecraft:emerald", 1, 3),
            new Loot("minecraft:diamond", 1, 1));

    public ScrapBoxItem(Properties properties) {
        super(properties);
    }

    /** One weighted roll off the table. */
    public static ItemStack roll(RandomSource random) {
        int total = LOOT.stream().mapToInt(Loot::weight).sum();
        // pick lies in 0 to total minus 1. Subtracting each weight in turn finds the entry whose
        // band holds it. For example, pick 150 leaves 50 after dirt and -50 after cobblestone, so
        // cobblestone is chosen.
        int pick = random.nextInt(total);
        for (Loot loot : LOOT) {
            pick -= loot.weight;
            if (pick < 0) {
                // The id is looked up in the item registry at roll time, not when the table is
                // built.
                return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(loot.id)), loot.count);
            }
        }
        // Reached only if pick outlasts every weight, which the bound passed to nextInt rules out
        // while every weight is positive.
        return ItemStack.EMPTY;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The roll, the drop and the box use happen only on the server. The client changes nothing
        // but still returns SUCCESS.
        if (!level.isClientSide()) {
            ItemStack prize = roll(level.getRandom());
            // When add reports that it could not store the prize, the prize is dropped as an item
            // at the player's position.
            if (!player.getInventory().add(prize)) {
                Block.popResource(level, player.blockPosition(), prize);
            }
            level.playSound(null, player.blockPosition(), SoundEvents.CHEST_OPEN,
                    SoundSource.PLAYERS, 0.5f, 1.2f);
            // The box is spent only after the prize has been handed out.
            stack.consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }
}
