package com.belvatix.multiblock;

import static com.belvatix.TestHost.run;

import com.belvatix.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Builds a multiblock from its pattern through the console, the controller facing north. */
public final class Structures {
    private Structures() {}

    /**
     * Clears the pattern's box and sets its blocks with the controller at (x, y, z); {@code casing}, when given,
     * takes the place of every block but the controller.
     */
    public static void build(MultiblockPattern pattern, int x, int y, int z, @Nullable String casing) {
        TestHost.console();
        BlockPos controller = new BlockPos(x, y, z);
        List<String> lines = new ArrayList<>();
        for (int py = 0; py < pattern.height(); py++)
            for (int pz = 0; pz < pattern.depth(); pz++)
                for (int px = 0; px < pattern.width(); px++)
                    lines.add("setblock " + at(pattern.toWorld(controller, Direction.NORTH, px, py, pz)) + " minecraft:air");
        for (MultiblockPattern.Placement spot : pattern.placements()) {
            boolean isController = spot.symbol() == MultiblockPattern.CONTROLLER;
            String block = isController ? BuiltInRegistries.BLOCK.getKey(pattern.controller()) + "[facing=north]"
                    : casing != null ? casing : BuiltInRegistries.BLOCK.getKey(pattern.blockFor(spot.symbol())).toString();
            lines.add("setblock " + at(pattern.toWorld(controller, Direction.NORTH, spot.x(), spot.y(), spot.z())) + " " + block);
        }
        run(lines.toArray(String[]::new));
    }

    private static final List<ItemStack> pockets = new ArrayList<>();
    private static int held;

    /** Puts the player's inventory aside and empties it, with its menu closed. */
    public static void emptyPockets() {
        Inventory inventory = TestHost.player().getInventory();
        pockets.clear();
        for (int i = 0; i < inventory.getContainerSize(); i++) pockets.add(inventory.getItem(i).copy());
        held = inventory.getSelectedSlot();
        inventory.clearContent();
        TestHost.player().closeContainer();
    }

    /** Gives the player back what {@link #emptyPockets} put aside, with its menu closed. */
    public static void refillPockets() {
        Inventory inventory = TestHost.player().getInventory();
        for (int i = 0; i < pockets.size(); i++) inventory.setItem(i, pockets.get(i));
        inventory.setSelectedSlot(held);
        TestHost.player().closeContainer();
    }

    /** "x y z" of a position, for console lines. */
    public static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
