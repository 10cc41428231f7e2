package com.belvatix;

import java.util.ArrayList;
import java.util.List;

import com.belvatix.multiblock.MultiblockPattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

/**
 * Multiblock jobs set up as a player would: lays a pattern out with its controller at (x, 64, 0) facing north and parts
 * swapped in, pours a fluid into a hatch, and keeps the player's inventory as it was.
 */
public final class Built {
    private Built() {}

    /** Pours a mod fluid into the fluid hatch at "x y z", as a cell or pipe would. */
    public static void fill(String at, com.belvatix.fluid.FluidKind kind, int amount) {
        String[] p = at.split(" ");
        com.belvatix.blockentity.hatch.FluidHatchBlockEntity hatch =
                TestHost.blockEntity(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        hatch.tank().fill(com.belvatix.fluid.ModFluids.get(kind), amount);
    }

    /** Runs a job with the player's inventory and held slot put back as they were afterwards. */
    public static void keepingInventory(Runnable job) {
        net.minecraft.world.entity.player.Inventory inventory = TestHost.player().getInventory();
        List<net.minecraft.world.item.ItemStack> was = new ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) was.add(inventory.getItem(i).copy());
        int held = inventory.getSelectedSlot();
        try {
            job.run();
        } finally {
            for (int i = 0; i < was.size(); i++) inventory.setItem(i, was.get(i));
            inventory.setSelectedSlot(held);
        }
    }

    /** The block position of pattern spot (px, py, pz) as "x y z". */
    public static String at(MultiblockPattern pattern, int x, int px, int py, int pz) {
        BlockPos pos = pattern.toWorld(new BlockPos(x, 64, 0), Direction.NORTH, px, py, pz);
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /**
     * Places every block of the pattern, then each swap: pairs of "px py pz" (a pattern spot) and a block id.
     * A spot of "px py pz" given as "@x y z" is taken as a world position instead.
     */
    public static void build(MultiblockPattern pattern, int x, String... swaps) {
        TestHost.console();
        List<String> lines = new ArrayList<>();
        for (MultiblockPattern.Placement spot : pattern.placements()) {
            Block block = pattern.blockFor(spot.symbol());
            String id = block == null ? "minecraft:air" : BuiltInRegistries.BLOCK.getKey(block).toString();
            lines.add("setblock " + at(pattern, x, spot.x(), spot.y(), spot.z()) + " " + id
                    + (spot.symbol() == MultiblockPattern.CONTROLLER ? "[facing=north]" : ""));
        }
        for (int i = 0; i < swaps.length; i += 2) {
            String spot = swaps[i];
            String pos = spot.startsWith("@") ? spot.substring(1) : at(pattern, x, Integer.parseInt(spot.split(" ")[0]),
                    Integer.parseInt(spot.split(" ")[1]), Integer.parseInt(spot.split(" ")[2]));
            lines.add("setblock " + pos + " " + swaps[i + 1]);
        }
        TestHost.run(lines.toArray(String[]::new));
    }
}
