/*
 * Gathers every multiblock pattern the mod defines into one list. It forces each pattern to exist
 * by reading static holders, looping over machine kinds and fusion marks, and scanning the block
 * registry. Each constructed pattern appends itself to the shared list behind
 * MultiblockPattern.all(), which is then read once and reduced to one pattern per name.
 */
package com.belvatix.multiblock;

import com.belvatix.bio.BioBlocks;
import com.belvatix.block.PrimitiveFurnaceBlock;
import com.belvatix.block.ProcessingMultiblockBlock;
import com.belvatix.drone.DroneBlocks;
import com.belvatix.farm.FarmBlocks;
import com.belvatix.machine.FusionMark;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.nuclear.NuclearBlocks;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.ruins.BedrockDrill;
import com.belvatix.space.GasSiphon;
import com.belvatix.space.SpaceElevator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

/**
 * Every {@link MultiblockPattern} this mod defines, gathered by touching the
 * holders that construct them; a pattern registers itself at construction.
 */
public final class MultiblockPatterns {

    /** Every distinct pattern, registration order, duplicates collapsed on
     *  name. */
    public static List<MultiblockPattern> everything() {
        // Touch each holder so its patterns are constructed and land in
        // MultiblockPattern.all().
        Multiblocks.ELECTRIC_BLAST_FURNACE.name();
        // The returned pattern is discarded; each call is made only so that kind's pattern gets
        // built.
        for (IndustrialKind machine : IndustrialKind.values())
            MachineMultiblocks.pattern(machine);
        MachineMultiblocks.FISSION_PATTERN.get();
        MachineMultiblocks.FUSION_MK4_PATTERN.get();
        MachineMultiblocks.COMPUTE_ARRAY_PATTERN.get();
        MachineMultiblocks.RESEARCH_STATION_PATTERN.get();
        MachineMultiblocks.DATA_BANK_PATTERN.get();
        PowerRegistry.ATMOSPHERIC_PURIFIER_PATTERN.get();
        for (FusionMark mark : FusionMark.values())
            mark.pattern.get();
        BedrockDrill.PATTERN.name();
        SpaceElevator.PATTERN.name();
        GasSiphon.PATTERN.name();
        FarmBlocks.GREENHOUSE_PATTERN.get();
        FarmBlocks.MOB_FARM_PATTERN.get();
        NuclearBlocks.PEBBLE_BED_PATTERN.get();
        NuclearBlocks.MOLTEN_SALT_PATTERN.get();
        DroneBlocks.DRONE_CENTRE_PATTERN.get();
        BioBlocks.ALGAE_FARM_PATTERN.get();
        BioBlocks.BACTERIAL_VAT_PATTERN.get();
        // Processing machines and primitive furnaces are reached through the
        // block registry.
        for (Block block : BuiltInRegistries.BLOCK) {
            // The processing check comes first, so a block of both kinds has only its processing
            // pattern touched.
            if (block instanceof ProcessingMultiblockBlock processing)
                processing.pattern.get();
            else if (block instanceof PrimitiveFurnaceBlock primitive)
                primitive.pattern.get();
        }
        // The map keeps first-seen order, and putIfAbsent keeps the earliest pattern for each
        // name: from all() = [A "furnace", B "drill", C "furnace"] the result is [A, B].
        Map<String, MultiblockPattern> byName = new LinkedHashMap<>();
        for (MultiblockPattern pattern : MultiblockPattern.all())
            byName.putIfAbsent(pattern.name(), pattern);
        // A fresh ArrayList, so callers may change it without touching the map or the shared list.
        return new ArrayList<>(byName.values());
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private MultiblockPatterns() {}
}
