/*
 * Picks the looping working sound for a machine by mapping each steam kind, electric kind or
 * advanced process to a vanilla SoundEvent through a switch expression. The three static lookups
 * are independent and keep no state, so they can be called in any order. Several entries share one
 * sound, and only the advanced-process lookup has a case that yields no sound.
 */
package com.belvatix.machine;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

import org.jspecify.annotations.Nullable;

/**
 * Shared sound choices for machines.
 */
public final class MachineSounds {
    /**
     * Working sound of a steam machine.
     */
    public static @Nullable SoundEvent steam(MachineKind kind) {
        // The switch has no default branch, so it must name every MachineKind constant: adding a
        // kind stops compilation until it is given a sound here. Each of the four cases returns a
        // sound.
        return switch (kind) {
            case FORGE_HAMMER -> SoundEvents.ANVIL_LAND;
            case MACERATOR -> SoundEvents.GRINDSTONE_USE;
            case COMPRESSOR -> SoundEvents.PISTON_EXTEND;
            case FURNACE -> SoundEvents.FURNACE_FIRE_CRACKLE;
        };
    }
    /**
     * Working sound of an electric machine.
     */
    public static @Nullable SoundEvent electric(ElectricKind kind) {
        // As with the steam lookup, the missing default forces a case for every ElectricKind
        // constant.
        return switch (kind) {
            // Kinds found in both lookups get the same sound in each, so MACERATOR yields
            // GRINDSTONE_USE whether the machine is steam or electric.
            case MACERATOR -> SoundEvents.GRINDSTONE_USE;
            case COMPRESSOR -> SoundEvents.PISTON_EXTEND;
            case FORGE_HAMMER -> SoundEvents.ANVIL_LAND;
            case WIREMILL -> SoundEvents.CHAIN_PLACE;
            case BENDER -> SoundEvents.IRON_TRAPDOOR_CLOSE;
            case ELECTRIC_FURNACE -> SoundEvents.FURNACE_FIRE_CRACKLE;
        };
    }
    /**
     * Working sound of an advanced process; null for none.
     */
    public static @Nullable SoundEvent processing(AdvancedProcess process) {
        // Exhaustive over AdvancedProcess with no default, so a new process needs a case here
        // before the code compiles. IMPLOSION_COMPRESSING is the one case that returns null, so
        // callers have to check for null before playing the result.
        return switch (process) {
            case ORE_WASHING, ELECTROLYZING -> SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT;
            case CENTRIFUGING -> SoundEvents.MINECART_RIDING;
            // Heat-based processes are grouped in one case label and share the blast furnace
            // crackle.
            case BLAST_FURNACE, THERMAL_CENTRIFUGING, PYROLYSIS, COKING, PRIMITIVE_BLASTING, ALLOY_SMELTING, ALLOY_BLAST_SMELTING -> SoundEvents.BLASTFURNACE_FIRE_CRACKLE;
            case CHEMICAL_REACTION, DISTILLING -> SoundEvents.BREWING_STAND_BREW;
            case FLUID_EXTRACTING -> SoundEvents.HONEY_BLOCK_SLIDE;
            case VACUUM_FREEZING -> SoundEvents.POWDER_SNOW_STEP;
            case ASSEMBLING, CIRCUIT_ASSEMBLING, ASSEMBLY_LINE -> SoundEvents.CRAFTER_CRAFT;
            case SCANNING -> SoundEvents.BEACON_POWER_SELECT;
            case SOLIDIFYING -> SoundEvents.PISTON_CONTRACT;
            case CHEMICAL_BATHING -> SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT;
            case SLICING -> SoundEvents.SHEEP_SHEAR;
            case MICROWAVING -> SoundEvents.SMOKER_SMOKE;
            case ELECTROMAGNETIC_SEPARATION -> SoundEvents.BEACON_AMBIENT;
            case SIFTING -> SoundEvents.SAND_STEP;
            case DISTILLATION -> SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_AMBIENT;
            case LATHING -> SoundEvents.GRINDSTONE_USE;
            case CUTTING -> SoundEvents.UI_STONECUTTER_TAKE_RESULT;
            case EXTRUDING, FORMING -> SoundEvents.PISTON_EXTEND;
            case MIXING, BREWING, FERMENTING -> SoundEvents.BREWING_STAND_BREW;
            case ARC_SMELTING -> SoundEvents.LAVA_POP;
            case CANNING -> SoundEvents.BUCKET_FILL;
            case POLARIZING -> SoundEvents.BEACON_AMBIENT;
            case LASER_ENGRAVING -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case AUTOCLAVING -> SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT;
            case PACKAGING, UNPACKAGING, ITEM_CANNING -> SoundEvents.CRAFTER_CRAFT;
            case CATALYST_EXTRACTING -> SoundEvents.GRINDSTONE_USE;
            case WIRE_ASSEMBLING -> SoundEvents.CHAIN_PLACE;
            case EXTRACTING -> SoundEvents.HONEY_BLOCK_SLIDE;
            case ROCK_BREAKING -> SoundEvents.STONE_BREAK;
            case FLUID_HEATING, KILN_FIRING -> SoundEvents.FURNACE_FIRE_CRACKLE;
            case RECYCLING -> SoundEvents.GRINDSTONE_USE;
            // Unlike the other entries, this constant is read through value() to get the
            // SoundEvent that the method returns.
            case DISASSEMBLING -> SoundEvents.CROSSBOW_LOADING_MIDDLE.value();
            case TREE_FARMING -> SoundEvents.WOOD_BREAK;
            case PLASMA_SMELTING -> SoundEvents.BEACON_ACTIVATE;
            case CULTURING -> SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT;
            case ORE_REFINING -> SoundEvents.GRINDSTONE_USE;
            case RESEARCHING -> SoundEvents.BEACON_AMBIENT;
            case PRECISE_ASSEMBLING, COMPONENT_ASSEMBLING -> SoundEvents.CRAFTER_CRAFT;
            // Many high-tier processes fall back on BEACON_AMBIENT, spread over several case
            // labels rather than one.
            case NANITE_FORGING, RESONANCE_REFINING, PARTICLE_BOMBARDING -> SoundEvents.BEACON_AMBIENT;
            case BOARD_FABRICATING, CIRCUIT_LINE_ASSEMBLING -> SoundEvents.CRAFTER_CRAFT;
            case PLASMA_MIXING, PLASMA_FORGING, SPACETIME_COMPRESSING, STELLAR_HARNESSING -> SoundEvents.BEACON_AMBIENT;
            case MATTER_TRANSFORMING, ELEMENT_REPLICATING -> SoundEvents.BEACON_AMBIENT;
            case EUV_LITHOGRAPHY -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case ANTIMATTER_COLLIDING, SINGULARITY_COMPRESSING -> SoundEvents.BEACON_AMBIENT;
            // The water-treatment and flotation steps all share the rising bubble column sound
            // with ore washing, bathing, autoclaving and culturing.
            case WATER_FILTERING, OZONATING, FLOCCULATING, PH_NEUTRALIZING, DEGASSING, ULTRAPURE_POLISHING, FROTH_FLOTATION -> SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT;
            case PLASMA_STERILIZING, ULTRAVIOLET_TREATING, NEUTRON_ACTIVATION -> SoundEvents.BEACON_AMBIENT;
            case ORE_MILLING -> SoundEvents.GRINDSTONE_USE;
            case CALCINING -> SoundEvents.BLASTFURNACE_FIRE_CRACKLE;
            case DESICCATING -> SoundEvents.FIRE_EXTINGUISH;
            case CARVING -> SoundEvents.UI_STONECUTTER_TAKE_RESULT;
            case COATING -> SoundEvents.HONEYCOMB_WAX_ON;
            case ARC_FIXING -> SoundEvents.BEACON_AMBIENT;
            case DIGESTING -> SoundEvents.BLASTFURNACE_FIRE_CRACKLE;
            case LEACHING, SOLVENT_EXTRACTING -> SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT;
            // This is the last case that returns a sound; the case after it returns null.
            case BIOENGINEERING -> SoundEvents.BREWING_STAND_BREW;
            //no sound
            case IMPLOSION_COMPRESSING -> null;
        };
    }
    /**
     * The private constructor stops instances from being made, since every lookup is static.
     */
    private MachineSounds() {
    }
}
