/*
 * Enumerates every fluid as a fixed row of id, display name, color, gas flag and fuel value, all
 * passed in each constant's constructor call and exposed as public final fields. The only derived
 * property is plasma(), which reads the id's suffix on each call instead of a stored flag, so the
 * plasma set follows whatever ids are declared. Declaration order fixes ordinal() and the order of
 * values(), so inserting a constant mid-list shifts the ordinal of every constant after it.
 */
package com.belvatix.fluid;

/**
 * The enum keeps no lookup map and makes no uniqueness check on id, displayName or color; two
 * constants with the same id would both compile, so keeping ids distinct is up to whoever edits
 * this list.
 */
public enum FluidKind {
    /**
     * STEAM is ordinal 0; its gas flag is true and its fuelValue is zero, and fuel values appear
     * on gaseous and non-gaseous rows alike.
     */
    STEAM("steam", "Steam", 0xE6E6E6, true, 0),
    /**
     * HYDROGEN pairs gas true with fuelValue 16, which shows the two fields are set independently
     * rather than one being implied by the other.
     */
    HYDROGEN("hydrogen", "Hydrogen", 0x8CC8FF, true, 16),
    OXYGEN("oxygen", "Oxygen", 0xB8F0FF, true, 0),
    SULFURIC_ACID("sulfuric_acid", "Sulfuric Acid", 0xF0D040, false, 0),
    BIOMASS("biomass", "Biomass", 0x4C9A2A, false, 0),
    ETHANOL("ethanol", "Ethanol", 0xE8B060, false, 48),
    SOLDERING_ALLOY("soldering_alloy", "Soldering Alloy", 0xD8D8E4, false, 0),
    /**
     * ETHYLENE is a gas while POLYETHYLENE on the next row is not; the gas flag is typed per row
     * and never inferred from a related constant.
     */
    ETHYLENE("ethylene", "Ethylene", 0xE4E4F4, true, 0),
    POLYETHYLENE("polyethylene", "Polyethylene", 0xF4F4F0, false, 0),
    /**
     * The id here is just rubber while the display name reads Liquid Rubber, so display text
     * cannot be turned back into an id by reformatting it.
     */
    RUBBER("rubber", "Liquid Rubber", 0x353530, false, 0),
    OIL("oil", "Oil", 0x16120C, false, 0),
    HEAVY_FUEL("heavy_fuel", "Heavy Fuel", 0x4A3414, false, 40),
    LIGHT_FUEL("light_fuel", "Light Fuel", 0xDCC440, false, 64),
    NAPHTHA("naphtha", "Naphtha", 0xC89C58, false, 0),
    REFINERY_GAS("refinery_gas", "Refinery Gas", 0xD4DCE4, true, 24),
    DEUTERIUM("deuterium", "Deuterium", 0xFFE6A0, true, 0),
    TRITIUM("tritium", "Tritium", 0xFF7070, true, 0),
    HELIUM("helium", "Helium", 0xF8F0C0, true, 0),
    HELIUM_3("helium_3", "Helium-3", 0xFFF4D0, true, 0),
    /**
     * HELIUM_PLASMA's id ends in _plasma, so plasma() returns true; it is one of six such ids, the
     * others being the nitrogen, oxygen, argon, iron and nickel plasma rows further down.
     */
    HELIUM_PLASMA("helium_plasma", "Helium Plasma", 0xFFE070, true, 0),
    /**
     * CREOSOTE's 8 is the smallest positive fuelValue in the table, and HIGH_OCTANE_GASOLINE's 256
     * is the largest, a 32-fold spread.
     */
    CREOSOTE("creosote", "Creosote", 0x5A3A18, false, 8),
    CHLORINE("chlorine", "Chlorine", 0xB8D870, true, 0),
    MERCURY("mercury", "Mercury", 0xC8C8D2, false, 0),
    WOOD_GAS("wood_gas", "Wood Gas", 0xC8A878, true, 24),
    NATURAL_GAS("natural_gas", "Natural Gas", 0xD8DCC4, true, 32),
    SALT_WATER("salt_water", "Salt Water", 0x3068B0, false, 0),
    LIGHT_CRUDE_OIL("light_crude_oil", "Light Crude Oil", 0x6A5030, false, 0),
    HEAVY_CRUDE_OIL("heavy_crude_oil", "Heavy Crude Oil", 0x0E0A06, false, 0),
    RAW_OIL("raw_oil", "Raw Oil", 0x050302, false, 0),
    SOUR_NATURAL_GAS("sour_natural_gas", "Sour Natural Gas", 0xC8CC9C, true, 16),
    HYDROGEN_SULFIDE("hydrogen_sulfide", "Hydrogen Sulfide", 0xE0E4B0, true, 0),
    FERMENTED_BIOMASS("fermented_biomass", "Fermented Biomass", 0x6E7424, false, 0),
    DISTILLED_WATER("distilled_water", "Distilled Water", 0x9CC8F0, false, 0),
    GROWTH_MEDIUM("growth_medium", "Growth Medium", 0xC8B070, false, 0),
    ROCKET_KEROSENE("rocket_kerosene", "Rocket Kerosene", 0xE8B048, false, 0),
    HYDRAZINE("hydrazine", "Hydrazine", 0xD8F0F8, false, 0),
    NAQUADAH_ROCKET_FUEL("naquadah_rocket_fuel", "Naquadah Rocket Fuel", 0x3AE070, false, 0),
    ENRICHED_ROCKET_FUEL("enriched_rocket_fuel", "Enriched Rocket Fuel", 0x9CF050, false, 0),
    /**
     * PLASMA_PROPELLANT starts rather than ends with plasma, so its id plasma_propellant fails the
     * endsWith check and plasma() returns false; changing the id to end in _plasma would silently
     * flip that.
     */
    PLASMA_PROPELLANT("plasma_propellant", "Plasma Propellant", 0xF070E0, false, 0),
    MOLTEN_GLASS("molten_glass", "Molten Glass", 0xE8D8B0, false, 0),
    HYDROCHLORIC_ACID("hydrochloric_acid", "Hydrochloric Acid", 0xC8E4A0, false, 0),
    AQUA_REGIA("aqua_regia", "Aqua Regia", 0xE8841E, false, 0),
    PLATINUM_GROUP_SOLUTION("platinum_group_solution", "Platinum Group Solution", 0xB0A040, false, 0),
    PALLADIUM_RICH_SOLUTION("palladium_rich_solution", "Palladium-Rich Solution", 0xA89880, false, 0),
    RHODIUM_SULFATE_SOLUTION("rhodium_sulfate_solution", "Rhodium Sulfate Solution", 0xC0302C, false, 0),
    ACIDIC_OSMIUM_SOLUTION("acidic_osmium_solution", "Acidic Osmium Solution", 0x506080, false, 0),
    OSMIUM_TETROXIDE("osmium_tetroxide", "Osmium Tetroxide", 0xD0D8A0, true, 0),
    RUTHENIUM_TETROXIDE("ruthenium_tetroxide", "Ruthenium Tetroxide", 0xC89040, true, 0),
    MONAZITE_SULFATE_SOLUTION("monazite_sulfate_solution", "Monazite Sulfate Solution", 0x7A8A50, false, 0),
    RARE_EARTH_CHLORIDE_SOLUTION("rare_earth_chloride_solution", "Rare Earth Chloride Solution", 0xB0B890, false, 0),
    LIGHT_RARE_EARTH_SOLUTION("light_rare_earth_solution", "Light Rare Earth Solution", 0xD0D0B0, false, 0),
    HEAVY_RARE_EARTH_SOLUTION("heavy_rare_earth_solution", "Heavy Rare Earth Solution", 0x909880, false, 0),
    TRACE_RARE_EARTH_SOLUTION("trace_rare_earth_solution", "Trace Rare Earth Solution", 0xC8A0C8, false, 0),
    NAQUADAH_RICH_SOLUTION("naquadah_rich_solution", "Naquadah-Rich Solution", 0x3A6A58, false, 0),
    ENRICHED_NAQUADAH_SOLUTION("enriched_naquadah_solution", "Enriched Naquadah Solution", 0x2E8A40, false, 0),
    NAQUADRIA_SOLUTION("naquadria_solution", "Naquadria Solution", 0x98D030, false, 0),
    ENRICHED_NAQUADAH_FUEL("enriched_naquadah_fuel", "Enriched Naquadah Fuel", 0x30E0A0, false, 0),
    APPLE_JUICE("apple_juice", "Apple Juice", 0xE0B84A, false, 0),
    BERRY_JUICE("berry_juice", "Berry Juice", 0xB0243A, false, 0),
    WORT("wort", "Wort", 0x9A6A2A, false, 0),
    CIDER("cider", "Cider", 0xD89A30, false, 0),
    BERRY_WINE("berry_wine", "Berry Wine", 0x6A1028, false, 0),
    BEER("beer", "Beer", 0xC08A20, false, 0),
    VINEGAR("vinegar", "Vinegar", 0xE8D8A0, false, 0),
    COOKING_OIL("cooking_oil", "Cooking Oil", 0xF0D060, false, 0),
    PAHOEHOE_LAVA("pahoehoe_lava", "Pahoehoe Lava", 0x6E3A22, false, 0),
    /**
     * LIQUID_OXYGEN has gas false while OXYGEN has gas true; the same split holds for LIQUID_AIR
     * against AIR and for LIQUID_HELIUM against HELIUM.
     */
    LIQUID_OXYGEN("liquid_oxygen", "Liquid Oxygen", 0x6FC8F0, false, 0),
    METHANE("methane", "Methane", 0xC8D8E8, true, 24),
    /**
     * LPG, at 56, is one of seven gaseous rows with a positive fuelValue, along with hydrogen,
     * refinery gas, wood gas, natural gas, sour natural gas and methane.
     */
    LPG("lpg", "LPG", 0xF0E8B0, true, 56),
    PROPENE("propene", "Propene", 0xF0D8A0, true, 0),
    BUTADIENE("butadiene", "Butadiene", 0xE0B070, true, 0),
    BENZENE("benzene", "Benzene", 0xE8E4C8, false, 72),
    TOLUENE("toluene", "Toluene", 0xD8D0A0, false, 64),
    VINYL_CHLORIDE("vinyl_chloride", "Vinyl Chloride", 0xE8F0E0, true, 0),
    POLYVINYL_CHLORIDE("polyvinyl_chloride", "Molten Polyvinyl Chloride", 0xD8E0E8, false, 0),
    CHLOROMETHANE("chloromethane", "Chloromethane", 0xB8E0C0, true, 0),
    HYDROFLUORIC_ACID("hydrofluoric_acid", "Hydrofluoric Acid", 0xC0E8D8, false, 0),
    TETRAFLUOROETHYLENE("tetrafluoroethylene", "Tetrafluoroethylene", 0xD0F0E8, true, 0),
    POLYTETRAFLUOROETHYLENE("polytetrafluoroethylene", "Molten Polytetrafluoroethylene", 0xF0F0F0, false, 0),
    PHENOL("phenol", "Phenol", 0xA88860, false, 0),
    EPICHLOROHYDRIN("epichlorohydrin", "Epichlorohydrin", 0xD8B890, false, 0),
    EPOXY("epoxy", "Molten Epoxy", 0xC8A040, false, 0),
    /**
     * STYRENE's color 0xE0D8C8 is shared with DIPHENYL_ISOPHTHALATE and COOLANT_SALT, so color
     * alone cannot identify a fluid.
     */
    STYRENE("styrene", "Styrene", 0xE0D8C8, false, 0),
    STYRENE_BUTADIENE_RUBBER("styrene_butadiene_rubber", "Molten Styrene-Butadiene Rubber", 0x282420, false, 0),
    SILICONE_RUBBER("silicone_rubber", "Molten Silicone Rubber", 0xE0E0D8, false, 0),
    NAQUADAH_SOLUTION("naquadah_solution", "Naquadah Solution", 0x305030, false, 0),
    NAQUADAH_FUEL("naquadah_fuel", "Naquadah Fuel", 0x28C040, false, 0),
    NAQUADRIA("naquadria", "Naquadria", 0x70F020, false, 0),
    COOLANT("coolant", "Coolant", 0x2E8CD8, false, 0),
    HOT_COOLANT("hot_coolant", "Hot Coolant", 0xD8602E, false, 0),
    /**
     * DIESEL carries 96, GASOLINE 128 and HIGH_OCTANE_GASOLINE 256, exactly double gasoline; each
     * value is an absolute per-row number, not a multiplier of another row.
     */
    DIESEL("diesel", "Diesel", 0xC8A42C, false, 96),
    GASOLINE("gasoline", "Gasoline", 0xF0B04C, false, 128),
    HIGH_OCTANE_GASOLINE("high_octane_gasoline", "High-Octane Gasoline", 0xF07A30, false, 256),
    SUPERHEATED_STEAM("superheated_steam", "Superheated Steam", 0xF4F0EA, true, 0),
    LUBRICANT("lubricant", "Lubricant", 0xE8C050, false, 0),
    UU_MATTER("uu_matter", "UU Matter", 0x8A2BB0, false, 0),
    MATTER_CATALYST("matter_catalyst", "Matter Catalyst", 0xD068E0, false, 0),
    AIR("air", "Air", 0xD8E8F0, true, 0),
    NETHER_AIR("nether_air", "Nether Air", 0xB85A38, true, 0),
    ENDER_AIR("ender_air", "Ender Air", 0x3A6858, true, 0),
    NITROGEN("nitrogen", "Nitrogen", 0x8CB8E8, true, 0),
    CARBON_DIOXIDE("carbon_dioxide", "Carbon Dioxide", 0xA8B0B4, true, 0),
    LIQUID_AIR("liquid_air", "Liquid Air", 0x9CC8E8, false, 0),
    ARGON("argon", "Argon", 0x40F0A0, true, 0),
    RARE_GAS_BLEND("rare_gas_blend", "Rare Gas Blend", 0xC8A8F0, true, 0),
    NEON("neon", "Neon", 0xFF6A4A, true, 0),
    KRYPTON("krypton", "Krypton", 0xB8E0D0, true, 0),
    XENON("xenon", "Xenon", 0x7A9CFF, true, 0),
    RADON("radon", "Radon", 0xE8F070, true, 0),
    SODIUM_ALUMINATE("sodium_aluminate", "Sodium Aluminate Solution", 0xD6CEBC, false, 0),
    TITANIUM_TETRACHLORIDE("titanium_tetrachloride", "Titanium Tetrachloride", 0xE6DED4, false, 0),
    HYDROGEN_PEROXIDE("hydrogen_peroxide", "Hydrogen Peroxide", 0xCFEFFF, false, 0),
    PHOSPHORIC_ACID("phosphoric_acid", "Phosphoric Acid", 0xE6DEA4, false, 0),
    BROMINE("bromine", "Bromine", 0x8C2A12, false, 0),
    AMMONIA("ammonia", "Ammonia", 0xC8D0F0, true, 0),
    NITRIC_ACID("nitric_acid", "Nitric Acid", 0xE8DC98, false, 0),
    URANIUM_HEXAFLUORIDE("uranium_hexafluoride", "Uranium Hexafluoride", 0xA8C878, true, 0),
    ENRICHED_URANIUM_HEXAFLUORIDE("enriched_uranium_hexafluoride", "Enriched Uranium Hexafluoride", 0xB8E860, true, 0),
    DEPLETED_URANIUM_HEXAFLUORIDE("depleted_uranium_hexafluoride", "Depleted Uranium Hexafluoride", 0x809868, true, 0),
    METHANOL("methanol", "Methanol", 0xD8E4F0, false, 40),
    ACETIC_ACID("acetic_acid", "Acetic Acid", 0xE0E8C8, false, 0),
    ACETONE("acetone", "Acetone", 0xE4D8F0, false, 0),
    BISPHENOL_A("bisphenol_a", "Bisphenol A", 0xE8C898, false, 0),
    FORMALDEHYDE("formaldehyde", "Formaldehyde", 0xD0E8D8, true, 0),
    PHENOLIC_RESIN("phenolic_resin", "Phenolic Resin", 0xB0602A, false, 0),
    SEED_OIL("seed_oil", "Seed Oil", 0xD8C850, false, 0),
    BIODIESEL("biodiesel", "Biodiesel", 0xC88A28, false, 64),
    GLYCEROL("glycerol", "Glycerol", 0xF0DCE0, false, 0),
    GLYCERYL_TRINITRATE("glyceryl_trinitrate", "Glyceryl Trinitrate", 0xF0E080, false, 0),
    /**
     * BOOSTED_DIESEL's 160 is 64 above DIESEL's 96, and it sits between GASOLINE's 128 and
     * HIGH_OCTANE_GASOLINE's 256; changing DIESEL does not move it.
     */
    BOOSTED_DIESEL("boosted_diesel", "Boosted Diesel", 0xE0703C, false, 160),
    WOOD_TAR("wood_tar", "Wood Tar", 0x3A2414, false, 0),
    WOOD_VINEGAR("wood_vinegar", "Wood Vinegar", 0xB48850, false, 0),
    PYROLIGNEOUS_LIQUOR("pyroligneous_liquor", "Pyroligneous Liquor", 0x6A4424, false, 0),
    NITROBENZENE("nitrobenzene", "Nitrobenzene", 0xE8D070, false, 0),
    ANILINE("aniline", "Aniline", 0xC8A878, false, 0),
    PHOSGENE("phosgene", "Phosgene", 0xE0E8C0, true, 0),
    METHYLENEDIANILINE("methylenedianiline", "Methylenedianiline", 0xD8B888, false, 0),
    DIPHENYLMETHANE_DIISOCYANATE("diphenylmethane_diisocyanate", "Diphenylmethane Diisocyanate", 0xD8B060, false, 0),
    POLYETHER_POLYOL("polyether_polyol", "Polyether Polyol", 0xE8E0C0, false, 0),
    NITROANILINE("nitroaniline", "Nitroaniline", 0xE8A020, false, 0),
    PHENYLENEDIAMINE("phenylenediamine", "Phenylenediamine", 0x9A8A7A, false, 0),
    DIAMINOBENZIDINE("diaminobenzidine", "Diaminobenzidine", 0xB09070, false, 0),
    DIPHENYL_ISOPHTHALATE("diphenyl_isophthalate", "Diphenyl Isophthalate", 0xE0D8C8, false, 0),
    POLYBENZIMIDAZOLE("polybenzimidazole", "Molten Polybenzimidazole", 0x6A4A30, false, 0),
    POLYSTYRENE("polystyrene", "Molten Polystyrene", 0xF0F0E8, false, 0),
    CHLOROFORM("chloroform", "Chloroform", 0xE0ECE0, false, 0),
    CHLORODIFLUOROMETHANE("chlorodifluoromethane", "Chlorodifluoromethane", 0xD8F0EC, true, 0),
    NITROGEN_DIOXIDE("nitrogen_dioxide", "Nitrogen Dioxide", 0xB8582A, true, 0),
    OXYDIANILINE("oxydianiline", "Oxydianiline", 0xD8C8A8, false, 0),
    POLYAMIC_ACID("polyamic_acid", "Polyamic Acid", 0xE8C878, false, 0),
    POLYIMIDE("polyimide", "Molten Polyimide", 0xD89A2A, false, 0),
    PHOTORESIST("photoresist", "Photoresist", 0xC87830, false, 0),
    EUV_PHOTORESIST("euv_photoresist", "EUV Photoresist", 0x9A70C8, false, 0),
    MINOR_ACTINIDE_SOLUTION("minor_actinide_solution", "Minor Actinide Solution", 0x8A9A5A, false, 0),
    ACTINIDE_EXTRACTANT("actinide_extractant", "Actinide Extractant", 0xE8E0B0, false, 0),
    CUMENE("cumene", "Cumene", 0xE0D8B8, false, 0),
    CYCLOHEXANE("cyclohexane", "Cyclohexane", 0xE8ECE0, false, 0),
    HEXAMETHYLENEDIAMINE("hexamethylenediamine", "Hexamethylenediamine", 0xD8D0E8, false, 0),
    NYLON("nylon", "Molten Nylon", 0xE8E0C8, false, 0),
    DICHLOROBENZENE("dichlorobenzene", "Dichlorobenzene", 0xD8E0B0, false, 0),
    POLYPHENYLENE_SULFIDE("polyphenylene_sulfide", "Molten Polyphenylene Sulfide", 0xB89A48, false, 0),
    GLUE("glue", "Glue", 0xE8D8A8, false, 0),
    FLUORINE("fluorine", "Fluorine", 0xE8F0A0, true, 0),
    HOT_HELIUM("hot_helium", "Hot Helium", 0xF8C890, true, 0),
    FLUORIDE_CARRIER_SALT("fluoride_carrier_salt", "Fluoride Carrier Salt", 0xD8E0E8, false, 0),
    URANIUM_FUEL_SALT("uranium_fuel_salt", "Uranium Fuel Salt", 0x9CC060, false, 0),
    SPENT_FUEL_SALT("spent_fuel_salt", "Spent Fuel Salt", 0x7A7048, false, 0),
    FISSION_PRODUCT_SALT("fission_product_salt", "Fission Product Salt", 0x6A5A48, false, 0),
    THORIUM_BLANKET_SALT("thorium_blanket_salt", "Thorium Blanket Salt", 0x4E7A60, false, 0),
    IRRADIATED_BLANKET_SALT("irradiated_blanket_salt", "Irradiated Blanket Salt", 0x9A8A3A, false, 0),
    DECAYED_BLANKET_SALT("decayed_blanket_salt", "Decayed Blanket Salt", 0x70A048, false, 0),
    BRED_URANIUM_HEXAFLUORIDE("bred_uranium_hexafluoride", "Bred Uranium Hexafluoride", 0xC8F070, true, 0),
    COOLANT_SALT("coolant_salt", "Coolant Salt", 0xE0D8C8, false, 0),
    HOT_COOLANT_SALT("hot_coolant_salt", "Hot Coolant Salt", 0xF08840, false, 0),
    /**
     * The grade water rows carry their grade number only in displayName, from Grade 1 here to
     * Grade 8 at ULTRAPURE_WATER; the ids hold no number, and nothing but declaration order and
     * display text ranks them.
     */
    FILTERED_WATER("filtered_water", "Filtered Water (Grade 1)", 0x5A9CD8, false, 0),
    OZONATED_WATER("ozonated_water", "Ozonated Water (Grade 2)", 0x6AAAE0, false, 0),
    FLOCCULATED_WATER("flocculated_water", "Flocculated Water (Grade 3)", 0x7AB6E6, false, 0),
    NEUTRALIZED_WATER("neutralized_water", "pH-Neutralized Water (Grade 4)", 0x88C0EA, false, 0),
    STERILIZED_WATER("sterilized_water", "Plasma-Sterilized Water (Grade 5)", 0x96CAEE, false, 0),
    ULTRAVIOLET_TREATED_WATER("ultraviolet_treated_water", "UV-Treated Water (Grade 6)", 0xA6D2F4, false, 0),
    DEGASSED_WATER("degassed_water", "Degassed Water (Grade 7)", 0xB8DEF8, false, 0),
    ULTRAPURE_WATER("ultrapure_water", "Ultrapure Water (Grade 8)", 0xD0ECFE, false, 0),
    OZONE("ozone", "Ozone", 0xA8D8F0, true, 0),
    PINE_OIL("pine_oil", "Pine Oil", 0xC89A40, false, 0),
    TURPENTINE("turpentine", "Turpentine", 0xE8DCA8, false, 32),
    COCONUT_OIL("coconut_oil", "Coconut Oil", 0xF2ECD8, false, 0),
    SEA_WATER("sea_water", "Sea Water", 0x245F92, false, 0),
    RIVER_WATER("river_water", "River Water", 0x4E8CC4, false, 0),
    DIRTY_WATER("dirty_water", "Dirty Water", 0x6B6040, false, 0),
    LIQUID_HELIUM("liquid_helium", "Liquid Helium", 0xE4F4FF, false, 0),
    /**
     * Like HELIUM_PLASMA, the nitrogen through nickel plasma rows set gas true explicitly;
     * plasma() does not imply gas, so a new _plasma id still needs its own gas flag.
     */
    NITROGEN_PLASMA("nitrogen_plasma", "Nitrogen Plasma", 0x9AD8FF, true, 0),
    OXYGEN_PLASMA("oxygen_plasma", "Oxygen Plasma", 0x70B8FF, true, 0),
    ARGON_PLASMA("argon_plasma", "Argon Plasma", 0xC890FF, true, 0),
    IRON_PLASMA("iron_plasma", "Iron Plasma", 0xFF9860, true, 0),
    NICKEL_PLASMA("nickel_plasma", "Nickel Plasma", 0xB8FFA0, true, 0),
    /**
     * METALLIC_HYDROGEN_PROPELLANT follows the plasma rows, but its id has no _plasma suffix, so
     * plasma() is false for it.
     */
    METALLIC_HYDROGEN_PROPELLANT("metallic_hydrogen_propellant", "Metallic Hydrogen Propellant", 0xC8E8F8, false, 0),
    STRANGE_MATTER("strange_matter", "Strange Matter", 0x40E8C0, false, 0),
    ANTIMATTER("antimatter", "Antimatter", 0xF0E0FF, false, 0),
    LANTHANIDE_SULFATE_LIQUOR("lanthanide_sulfate_liquor", "Lanthanide Sulfate Liquor", 0x9AA070, false, 0),
    LANTHANIDE_HYDROXIDE_SLURRY("lanthanide_hydroxide_slurry", "Lanthanide Hydroxide Slurry", 0xB8B49A, false, 0),
    AMMONIUM_SULFATE_LIQUOR("ammonium_sulfate_liquor", "Ammonium Sulfate Liquor", 0xD8DCE0, false, 0),
    LANTHANIDE_NITRATE_SOLUTION("lanthanide_nitrate_solution", "Lanthanide Nitrate Solution", 0xD8C888, false, 0),
    ORGANOPHOSPHATE_EXTRACTANT("organophosphate_extractant", "Organophosphate Extractant", 0xE0C868, false, 0),
    LOADED_EXTRACTANT("loaded_extractant", "Loaded Extractant", 0xC89848, false, 0),
    LIGHT_LANTHANIDE_RAFFINATE("light_lanthanide_raffinate", "Light Lanthanide Raffinate", 0xE0E0C0, false, 0),
    MIDDLE_LANTHANIDE_STRIP("middle_lanthanide_strip", "Middle Lanthanide Strip", 0xE0B8A0, false, 0),
    HEAVY_LANTHANIDE_STRIP("heavy_lanthanide_strip", "Heavy Lanthanide Strip", 0xB0D8C0, false, 0),
    NUTRIENT_BROTH("nutrient_broth", "Nutrient Broth", 0xD8B868, false, 0),
    ENZYME_SOLUTION("enzyme_solution", "Enzyme Solution", 0xB8D890, false, 0),
    /**
     * TANNIN is the last constant, so its ordinal is values().length minus one; appending a new
     * fluid after it means moving the semicolon, and leaves every earlier ordinal unchanged.
     */
    TANNIN("tannin", "Tannin", 0x7A4A22, false, 0);

    /**
     * id is written out by hand as the first constructor argument rather than derived from name(),
     * so renaming a constant leaves its id as it was.
     */
    public final String id;
    /**
     * displayName is free text and may add words the id lacks, such as Molten on the polymer rows
     * or Solution on SODIUM_ALUMINATE.
     */
    public final String displayName;
    /**
     * Each color literal above has six hex digits, which leaves the top byte of the int zero;
     * values are not unique across rows.
     */
    public final int color;
    /**
     * gas is taken as given from the constructor argument and is not computed from the id or from
     * plasma().
     */
    public final boolean gas;
    /**
     * fuelValue is zero on most rows and positive on twenty, ranging from 8 to 256; nothing in the
     * enum checks that it is non-negative.
     */
    public final int fuelValue;

    /**
     * The result is computed on each call with String.endsWith on id, so there is no cached flag
     * to keep in sync; helium_plasma gives true and plasma_propellant gives false because only the
     * suffix counts.
     */
    public boolean plasma() {
        return id.endsWith("_plasma");
    }

    /**
     * Enum constructors run once per constant during class initialization, in declaration order;
     * each argument is stored unchanged, with no check for nulls, ranges or duplicates.
     */
    FluidKind(String id, String displayName, int color, boolean gas, int fuelValue) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.gas = gas;
        this.fuelValue = fuelValue;
    }
}
