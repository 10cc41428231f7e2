/*
 * Describes where a set of alloys, rubbers, iodine and superconductors are used, and builds the
 * alternative recipes those uses add. USES holds one text record per use, while SWAPS holds one
 * AlloyBalance.Swap per recipe, each with its before and after ingredients. Static fields
 * initialize in the order they are declared, so SUPERCONDUCTORS is set before swaps() runs to fill
 * SWAPS, and that loop reads it. Moving SUPERCONDUCTORS below SWAPS would leave it null during
 * that loop. tierOf reads a superconductor's tier from its id, and alt builds every swap with the
 * same false flag.
 */
package com.belvatix.material;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ComponentKind;
import com.belvatix.machine.ProcessingMachineKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The uses of the new alloy materials and of the superconductors.
 *
 * <p>{@link #USES} lists one line per use of a material, as the book tells it. {@link #SWAPS} holds
 * the alternative recipes those uses add, each with the ingredients before and after.
 */
public final class MaterialUses {

	/**
	 * One use of a material.
	 *
	 * @param material what is being used
	 * @param tier the tier the use belongs to
	 * @param text the use, as the book says it
	 */
	public record Use(TechMaterial material, VoltageTier tier, String text) {
	}

	/** Millibuckets of styrene-butadiene rubber that insulate one cable. */
	public static final int SBR_INSULATION_MB = 36;

	/** Millibuckets of silicone rubber that insulate one cable. */
	public static final int SILICONE_INSULATION_MB = 24;

	/** Every place one of the new materials is used, in the order the book tells it. */
	public static final List<Use> USES = List.of(
			new Use(Materials.BRASS, VoltageTier.LV,
					"brass gears in the Steam Engine; a brass small gear makes two Gearboxes"),
			new Use(Materials.CUPRONICKEL, VoltageTier.LV,
					"Heating Coils, two from 8 rods and a bronze plate in the Assembler; resistors from a rod and coal dust"),
			new Use(Materials.RED_ALLOY, VoltageTier.LV,
					"fine wire for Basic Circuits (in place of tin cable and redstone); plates for the item, fluid and energy detector covers' comparator"),
			new Use(Materials.KANTHAL, VoltageTier.MV,
					"rods as the heating elements of the MV and HV Fluid Heater, beside its coil"),
			new Use(Materials.MAGNALIUM, VoltageTier.MV,
					"Gas Turbine Casings, three at a time; a Tier 1 Rocket of three dense plates; frames for the Fuel Loading Tower"),
			new Use(Materials.HIGH_SPEED_STEEL, VoltageTier.IV,
					"gears as the cutting tool of the IV Lathe and IV Cutting Machine"),
			new Use(Materials.COBALT_HIGH_SPEED_STEEL, VoltageTier.LuV,
					"gears as the cutting tool of the LuV Lathe and LuV Cutting Machine"),
			new Use(Materials.MV_SUPERCONDUCTOR, VoltageTier.MV,
					"its cable wires the MV 4 A Energy Hatch and its fine wire winds the MV "
							+ "Field Generator; the HV to ZPM superconductors do the same at their tiers"),
			new Use(Materials.HAFNIUM, VoltageTier.EV,
					"electrode plates for the EV and IV Plasma Smelter, beside its Control Rods"),
			new Use(Materials.SILICONE_RUBBER, VoltageTier.HV,
					"gasket rings in HV and EV pumps; " + SILICONE_INSULATION_MB + " mB insulates an aluminium or tungsten cable"),
			new Use(Materials.STYRENE_BUTADIENE_RUBBER, VoltageTier.MV,
					"three plates belt an MV to EV conveyor; " + SBR_INSULATION_MB + " mB insulates a copper, gold or aluminium cable"),
			new Use(Materials.POLYBENZIMIDAZOLE, VoltageTier.IV,
					"gasket rings in the IV pump, beside its cable insulation and fusion casings"),
			new Use(Materials.IODINE, VoltageTier.LV,
					"a tiny dust sterilizes an agar plate with plain water"));

	/** The superconductors from MV to ZPM, in tier order. */
	public static final List<TechMaterial> SUPERCONDUCTORS = List.of(
			Materials.MV_SUPERCONDUCTOR, Materials.HV_SUPERCONDUCTOR, Materials.EV_SUPERCONDUCTOR,
			Materials.IV_SUPERCONDUCTOR, Materials.LUV_SUPERCONDUCTOR, Materials.ZPM_SUPERCONDUCTOR);

	/** Every alternative recipe the uses above add, built once. */
	public static final List<AlloyBalance.Swap> SWAPS = swaps();

	/**
	 * The tier of a superconductor, read from the part of its id before the first underscore.
	 *
	 * @param superconductor a superconductor material
	 * @return its tier
	 */
	public static VoltageTier tierOf(TechMaterial superconductor) {
		// Takes the text before the first underscore; for an id such as mv_superconductor the
		// prefix is mv. An id with no underscore gives indexOf -1, and substring(0, -1) then
		// throws StringIndexOutOfBoundsException.
		String prefix = superconductor.id().substring(0, superconductor.id().indexOf('_'));

		for (VoltageTier tier : VoltageTier.values()) {
			// The comparison ignores case, so a lower-case prefix such as luv matches the constant
			// named LuV. The first constant in declaration order that matches wins.
			if (tier.name().equalsIgnoreCase(prefix)) {
				return tier;
			}
		}

		// Reached only when no tier name equals the prefix; the exception message is the full id.
		throw new IllegalArgumentException(superconductor.id());
	}

	/**
	 * Runs once, from the SWAPS initializer, and adds 43 swaps in a fixed order. The order follows
	 * USES, with a few uses split into one swap per tier, machine or cable.
	 */
	private static List<AlloyBalance.Swap> swaps() {
		List<AlloyBalance.Swap> s = new ArrayList<>();

		s.add(alt("steam_engine_with_brass_gears", "steam_engine", Materials.BRASS, VoltageTier.LV,
				"2 bronze gears", "2 brass gears"));
		s.add(alt("gearbox_with_brass", "gearbox", Materials.BRASS, VoltageTier.LV,
				"4 wooden shafts and planks: 1 gearbox", "4 wooden shafts and a brass small gear: 2 gearboxes"));

		s.add(alt("assembling/heating_coil_from_cupronickel", "heating_coil", Materials.CUPRONICKEL, VoltageTier.LV,
				"8 copper cables and a steel plate: 1 coil", "8 cupronickel rods and a bronze plate (Assembler): 2 coils"));
		s.add(alt("assembling/resistor_from_cupronickel", "resistor", Materials.CUPRONICKEL, VoltageTier.LV,
				"coal dust and 2 copper cables: 4", "coal dust and a cupronickel rod: 4"));
		s.add(alt("circuit_assembling/basic_circuit_with_red_alloy", "basic_circuit", Materials.RED_ALLOY, VoltageTier.LV,
				"2 tin cables and a redstone", "4 fine red alloy wires"));
		// Adds one swap for each of the three cover kinds; all three share the same before and
		// after text.
		for (String cover : List.of("item", "fluid", "energy")) {
			s.add(alt(cover + "_detector_cover_with_red_alloy", cover + "_detector_cover", Materials.RED_ALLOY, VoltageTier.LV,
					"a comparator", "a red alloy plate"));
		}

		// Adds one swap per Fluid Heater tier, and the recipe id is the heater's block id plus a
		// suffix.
		for (VoltageTier tier : List.of(VoltageTier.MV, VoltageTier.HV)) {
			String heater = ProcessingMachineKind.FLUID_HEATER.blockId(tier);
			s.add(alt(heater + "_with_kanthal", heater, Materials.KANTHAL, tier, "2 furnaces", "2 kanthal rods"));
		}

		s.add(alt("gas_turbine_casing_from_magnalium", "gas_turbine_casing", Materials.MAGNALIUM, VoltageTier.MV,
				"4 aluminium and 4 steel plates, an MV Motor: 2 casings", "4 magnalium and 4 steel plates, an MV Motor: 3 casings"));
		s.add(alt("assembling/tier_1_rocket_from_magnalium", "tier_1_rocket", Materials.MAGNALIUM, VoltageTier.HV,
				"4 dense aluminium plates", "3 dense magnalium plates"));
		s.add(alt("fuel_loading_tower_with_magnalium", "fuel_loading_tower", Materials.MAGNALIUM, VoltageTier.HV,
				"2 Steel Frames", "2 Magnalium Frames"));

		// Adds two swaps per machine kind, four in all. IV uses high-speed steel and LuV uses
		// cobalt high-speed steel, both in place of a diamond.
		for (ProcessingMachineKind kind : List.of(ProcessingMachineKind.LATHE, ProcessingMachineKind.CUTTER)) {
			s.add(alt(kind.blockId(VoltageTier.IV) + "_with_high_speed_steel", kind.blockId(VoltageTier.IV),
					Materials.HIGH_SPEED_STEEL, VoltageTier.IV, "a diamond", "a high-speed steel gear"));
			s.add(alt(kind.blockId(VoltageTier.LuV) + "_with_cobalt_high_speed_steel", kind.blockId(VoltageTier.LuV),
					Materials.COBALT_HIGH_SPEED_STEEL, VoltageTier.LuV, "a diamond", "a cobalt high-speed steel gear"));
		}

		// Adds two swaps per superconductor, an energy hatch and a field generator, so the six
		// materials give twelve. The tier comes from the id through tierOf.
		for (TechMaterial sc : SUPERCONDUCTORS) {
			VoltageTier tier = tierOf(sc);
			// Locale.ROOT keeps the lower-casing the same whatever the default locale is. For
			// example, LuV becomes luv, giving luv_energy_hatch_4a.
			String t = tier.name().toLowerCase(Locale.ROOT);
			s.add(alt(t + "_energy_hatch_4a_with_superconductor", t + "_energy_hatch_4a", sc, tier,
					"4 quadruple cables of the tier", "4 " + sc.displayName() + " Cables"));

			// Above IV the field generator recipe is an assembly line one and takes eight wires.
			String field = ComponentKind.FIELD_GENERATOR.itemId(tier);
			boolean line = tier.ordinal() > VoltageTier.IV.ordinal();
			// Tiers declared after IV in VoltageTier get the assembly_line/ prefix on the recipe
			// id and 8 fine wires; the rest get no prefix and 4 wires.
			s.add(alt((line ? "assembly_line/" : "") + field + "_with_superconductor", field, sc, tier,
					"4 of the tier's cables", (line ? 8 : 4) + " fine " + sc.displayName() + " wires"));
		}

		for (VoltageTier tier : List.of(VoltageTier.EV, VoltageTier.IV)) {
			String smelter = ProcessingMachineKind.PLASMA_SMELTER.blockId(tier);
			s.add(alt(smelter + "_with_hafnium", smelter, Materials.HAFNIUM, tier,
					"2 steel plates", "2 hafnium plates"));
		}

		for (VoltageTier tier : List.of(VoltageTier.HV, VoltageTier.EV)) {
			String pump = ComponentKind.PUMP.itemId(tier);
			s.add(alt(pump + "_with_silicone_rubber", pump, Materials.SILICONE_RUBBER, tier,
					"2 rubber sheets", "2 silicone rubber rings"));
		}
		// The IV pump is added on its own because it takes polybenzimidazole rings, not silicone
		// rubber like the HV and EV pumps.
		String ivPump = ComponentKind.PUMP.itemId(VoltageTier.IV);
		s.add(alt(ivPump + "_with_polybenzimidazole", ivPump, Materials.POLYBENZIMIDAZOLE, VoltageTier.IV,
				"2 rubber sheets", "2 polybenzimidazole rings"));

		for (VoltageTier tier : List.of(VoltageTier.MV, VoltageTier.HV, VoltageTier.EV)) {
			String conveyor = ComponentKind.CONVEYOR.itemId(tier);
			s.add(alt(conveyor + "_with_styrene_butadiene_rubber", conveyor, Materials.STYRENE_BUTADIENE_RUBBER, tier,
					"6 rubber sheets", "3 styrene-butadiene rubber plates"));
		}
		// Aluminium cable gets the EV tier, while copper and gold get HV. Multiplication binds
		// before string concatenation, so the before text reads 72 mB of rubber and the after text
		// 36 mB.
		for (String cable : List.of("copper", "gold", "aluminium")) {
			s.add(alt("wire_assembling/" + cable + "_cable_with_styrene_butadiene_rubber", cable + "_cable",
					Materials.STYRENE_BUTADIENE_RUBBER, cable.equals("aluminium") ? VoltageTier.EV : VoltageTier.HV,
					SBR_INSULATION_MB * 2 + " mB of rubber", SBR_INSULATION_MB + " mB of styrene-butadiene rubber"));
		}
		// Tungsten gets IV and aluminium EV. The before amount reuses the styrene-butadiene
		// constant, 36 * 2 = 72 mB, while the after amount is the silicone constant, 24 mB.
		for (String cable : List.of("aluminium", "tungsten")) {
			s.add(alt("wire_assembling/" + cable + "_cable_with_silicone_rubber", cable + "_cable",
					Materials.SILICONE_RUBBER, cable.equals("tungsten") ? VoltageTier.IV : VoltageTier.EV,
					SBR_INSULATION_MB * 2 + " mB of rubber", SILICONE_INSULATION_MB + " mB of silicone rubber"));
		}

		s.add(alt("autoclaving/agar_plate_with_iodine", "agar_plate", Materials.IODINE, VoltageTier.LV,
				"100 mB of distilled water", "100 mB of water and a tiny iodine dust"));

		// Returns an unmodifiable copy, so SWAPS cannot be changed after it is built.
		return List.copyOf(s);
	}

	/**
	 * Every swap built here passes false as the fifth Swap argument; only the recipe id, result,
	 * material, tier and the two texts vary.
	 */
	private static AlloyBalance.Swap alt(String recipe, String result, TechMaterial m, VoltageTier tier, String before, String after) {
		return new AlloyBalance.Swap(recipe, result, m, tier, false, before, after);
	}

	/**
	 * Private so the class holds only static data and is never instantiated.
	 */
	private MaterialUses() {
	}
}
