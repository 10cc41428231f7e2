package com.belvatix.ruins;

import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.ModBlocks;
import com.belvatix.registry.PowerRegistry;

import java.util.Map;

/**
 * The bedrock drill multiblock: a drill that works the bedrock vein under its chunk. Each haul
 * takes {@link #INTERVAL} powered ticks and spends lubricant, and rolls ores from the vein's
 * layers, as found in the same seeded grid the Prospector reads.
 *
 * <p>It needs at least an {@link #TIER} energy supply; any tier above that doubles the ores per haul.
 */
public final class BedrockDrill {

    /** The lowest energy tier the drill runs on. */
    public static final VoltageTier TIER = VoltageTier.EV;

    /** Ticks per haul: five seconds. */
    public static final int INTERVAL = 100;
    /** Energy drained each working tick. */
    public static final int EU_PER_TICK = 512;
    /** Lubricant spent per haul. */
    public static final int LUBRICANT_PER_HAUL = 25;
    /** Ores rolled per haul at the lowest tier; double above it. */
    public static final int ORES_PER_HAUL = 1;

    /**
     * Four 3 x 3 layers: the floor of casings or hatches, then the frame, pipe casing and frame
     * stacked on the centre spot, as the description reads.
     */
    public static final MultiblockPattern PATTERN = new MultiblockPattern(
            "bedrock_drill",
            "A 3 x 3 floor of Stable Titanium Casings with the controller at the front, and a derrick rising from its middle: a Steel Frame, a Titanium Pipe Casing and a Steel Frame. The floor takes an EV (or better) Energy Hatch, an Input Hatch of Lubricant and Output Buses for the ore. Build it over a bedrock vein.",
            Ruins.BEDROCK_DRILL,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(PowerRegistry.STABLE_TITANIUM_CASING),
                    'F', MultiblockPattern.Part.of(ModBlocks.STEEL_FRAME),
                    'P', MultiblockPattern.Part.of(PowerRegistry.TITANIUM_PIPE_CASING)),
            new String[] {"CKC", "CCC", "CCC"},
            new String[] {"...", ".F.", "..."},
            new String[] {"...", ".P.", "..."},
            new String[] {"...", ".F.", "..."});

    /**
     * Holds constants only. One haul costs 100 ticks x 512 EU = 51,200 EU, plus 25 lubricant.
     */
    private BedrockDrill() {}
}
