package com.belvatix.space;

import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.ModBlocks;
import com.belvatix.registry.PowerRegistry;

import java.util.Map;

/**
 * The gas siphon multiblock: a 3 x 3 floor of Robust Casing with a mast of
 * three Tungstensteel Pipe Casings rising from its middle and Steel Frames
 * round the top. It draws the gases of the world it stands on (or is pinned
 * to) into its output hatches.
 */
public final class GasSiphon {
    /**
     * The lowest energy tier the siphon runs on.
     */
    public static final VoltageTier TIER = VoltageTier.valueOf("LuV");

    /**
     * Layers go from the floor up. K in the floor's front row marks the controller. Two layers
     * hold the mast, and the top layer has the last pipe casing ringed by four frames.
     */
    public static final MultiblockPattern PATTERN = new MultiblockPattern(
            "gas_siphon",
            "A 3 x 3 floor of Robust Casings with the controller in the middle of the front edge. It takes a LuV (or better) Energy Hatch and Output Hatches for the gases. From the middle of the floor rises a mast of three Tungstensteel Pipe Casings, with Steel Frames round its top as the intake. Build it on a moon or planet with air to draw.",
            OrbitalBlocks.GAS_SIPHON,
            Map.of(
                    'C', MultiblockPattern.Part.casingOrHatch(ModBlocks.ROBUST_CASING),
                    'P', MultiblockPattern.Part.of(PowerRegistry.TUNGSTENSTEEL_PIPE_CASING),
                    'F', MultiblockPattern.Part.of(ModBlocks.STEEL_FRAME)),
            new String[]{
                    "CKC",
                    "CCC",
                    "CCC"},
            new String[]{
                    "...",
                    ".P.",
                    "..."},
            new String[]{
                    "...",
                    ".P.",
                    "..."},
            new String[]{
                    ".F.",
                    "FPF",
                    ".F."});

    /**
     * Holds constants only; never instantiated.
     */
    private GasSiphon() {
    }
}
