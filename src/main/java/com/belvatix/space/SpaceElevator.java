package com.belvatix.space;

import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.MultiblockPattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/**
 * The Space Elevator: a 5 x 5 floor of casings with a module port on each corner and the
 * Orbital Tether rising from its middle.
 */
public final class SpaceElevator {
    /** The lowest energy tier the elevator runs on. */
    public static final VoltageTier TIER = VoltageTier.UV;

    /** The pattern letter of the module ports. */
    public static final char PORT = 'M';

    /**
     * Built during class initialisation. The OrbitalBlocks suppliers are only held here, not
     * resolved.
     */
    public static final MultiblockPattern PATTERN = new MultiblockPattern(
            "space_elevator",
            "A 5 x 5 floor of Elevator Base Casings with the controller in the middle of the front edge. It takes a UV (or better) Energy Hatch, an Input Hatch of Lubricant for the Mining Modules, Output Buses for their ore and Output Hatches for the Pump Modules' gases. On each corner of the floor stands a module port: an Orbital Mining or Pump Module, or a plain casing. The Orbital Tether rises 15 blocks from the middle of the floor, crossed with casings at its head.",
            OrbitalBlocks.SPACE_ELEVATOR, key(), layers());

    private static Map<Character, MultiblockPattern.Part> key() {
        // A module port takes a plain casing or any kind of module.
        List<Supplier<? extends Block>> port = new ArrayList<>();
        port.add(OrbitalBlocks.ELEVATOR_CASING);
        // Every ModuleKind needs an entry in MODULES. A missing one puts a null into the list, and
        // List.copyOf then throws.
        for (ModuleKind kind : ModuleKind.values()) port.add(OrbitalBlocks.MODULES.get(kind));
        // 'C' also accepts hatches, while 'A' accepts only a plain casing, so the tether's head
        // cannot hold hatches.
        return Map.of(
                'C', MultiblockPattern.Part.casingOrHatch(OrbitalBlocks.ELEVATOR_CASING),
                'A', MultiblockPattern.Part.of(OrbitalBlocks.ELEVATOR_CASING),
                'T', MultiblockPattern.Part.of(OrbitalBlocks.ORBITAL_TETHER),
                'M', new MultiblockPattern.Part(List.copyOf(port), false));
    }

    /**
     * The layers from the floor up: the casing floor with the controller, the module
     * ports and the tether's foot, the tether itself, and its head crossed with casings.
     */
    private static String[][] layers() {
        // 16 layers: the floor, the port level, 13 tether-only layers and the head. The tether
        // spans layers 1 to 15, the 15 blocks the description gives.
        String[][] layers = new String[16][];

        // Floor: casings, with the controller in the middle of the front edge.
        layers[0] = new String[]{"CCKCC", "CCCCC", "CCCCC", "CCCCC", "CCCCC"};

        // Level one: a module port on each corner, the tether in the middle.
        layers[1] = new String[]{"M...M", ".....", "..T..", ".....", "M...M"};

        // The tether rising through the middle.
        for (int y = 2; y < layers.length - 1; y++) {
            // Fills layers 2 through 14. Changing the array size changes the tether height and the
            // description no longer matches.
            layers[y] = new String[]{".....", ".....", "..T..", ".....", "....."};
        }

        // The head: the tether crossed with casings.
        layers[layers.length - 1] = new String[]{
                ".....",
                "..A..",
                ".ATA.",
                "..A..",
                "....."};
        return layers;
    }

    private SpaceElevator() {}
}
