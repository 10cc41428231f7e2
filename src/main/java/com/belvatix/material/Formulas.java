/*
 * Holds two lookup tables from lowercase, underscore-joined identifiers to plain-text formula
 * strings, and a helper that renders such a string with Unicode subscript digits. MATERIALS is
 * built once during class initialisation: an inline table is merged with Alloys.FORMULAS by
 * withAlloys. FLUIDS is a separate table, so a caller must pick the map to query; some keys, such
 * as "epoxy" or "soldering_alloy", appear in both. Values may repeat across keys, as "coal",
 * "lignite", "graphite" and "diamond" all give "C". Both maps are unmodifiable and read-only after
 * initialisation, and display works on any string, whichever map it came from.
 */
package com.belvatix.material;

import java.util.HashMap;
import java.util.Map;

/**
 * Chemical and simplified structural formulas for materials and fluids.
 */
public final class Formulas {

    /**
     * Map.ofEntries throws IllegalArgumentException on a repeated key and NullPointerException on
     * a null key or value. Either would happen during class initialisation and fail the first use
     * of Formulas, so a name added here must not already be in this list. A key that is also in
     * Alloys.FORMULAS is allowed, though, and the Alloys value wins. The result's iteration order
     * is unspecified, so callers should look entries up by key rather than rely on order.
     */
    public static final Map<String, String> MATERIALS = withAlloys(Map.ofEntries(
            // Elements
            Map.entry("aluminium", "Al"), Map.entry("antimony", "Sb"), Map.entry("beryllium", "Be"),
            Map.entry("cadmium", "Cd"), Map.entry("cerium", "Ce"), Map.entry("chrome", "Cr"),
            Map.entry("cobalt", "Co"), Map.entry("copper", "Cu"), Map.entry("europium", "Eu"),
            Map.entry("gadolinium", "Gd"), Map.entry("gold", "Au"), Map.entry("iridium", "Ir"),
            Map.entry("iron", "Fe"), Map.entry("lanthanum", "La"), Map.entry("lead", "Pb"),
            Map.entry("lithium", "Li"), Map.entry("magnesium", "Mg"), Map.entry("manganese", "Mn"),
            Map.entry("molybdenum", "Mo"), Map.entry("neodymium", "Nd"), Map.entry("nickel", "Ni"),
            Map.entry("osmium", "Os"), Map.entry("palladium", "Pd"), Map.entry("platinum", "Pt"),
            Map.entry("plutonium", "Pu"), Map.entry("potassium", "K"), Map.entry("rhodium", "Rh"),
            Map.entry("ruthenium", "Ru"), Map.entry("samarium", "Sm"), Map.entry("silicon", "Si"),
            Map.entry("silver", "Ag"), Map.entry("sodium", "Na"), Map.entry("sulfur", "S"),
            Map.entry("tantalum", "Ta"),
            Map.entry("thorium", "Th"), Map.entry("tin", "Sn"), Map.entry("titanium", "Ti"),
            Map.entry("tungsten", "W"), Map.entry("uranium", "U"), Map.entry("vanadium", "V"),
            Map.entry("yttrium", "Y"), Map.entry("zinc", "Zn"), Map.entry("coal", "C"),
            Map.entry("lignite", "C"), Map.entry("graphite", "C"), Map.entry("diamond", "C"),
            // Alloys
            Map.entry("battery_alloy", "Pb4Sb"), Map.entry("brass", "Cu3Zn"),
            Map.entry("bronze", "Cu3Sn"), Map.entry("cupronickel", "CuNi"),
            Map.entry("electrum", "AgAu"), Map.entry("invar", "Fe2Ni"),
            Map.entry("kanthal", "FeAlCr"), Map.entry("magnalium", "MgAl2"),
            Map.entry("nichrome", "Ni4Cr"), Map.entry("soldering_alloy", "Sn9Sb"),
            Map.entry("stainless_steel", "Fe6CrMnNi"), Map.entry("steel", "Fe"),
            Map.entry("tungstensteel", "FeW"), Map.entry("superconductor", "YBa2Cu3O7"),
            // Gems and natural materials
            Map.entry("almandine", "Fe3Al2Si3O12"), Map.entry("apatite", "Ca5(PO4)3Cl"),
            Map.entry("banded_iron", "Fe2O3"), Map.entry("barite", "BaSO4"),
            Map.entry("bastnasite", "CeCO3F"), Map.entry("bauxite", "Al2O3"),
            Map.entry("bentonite", "Al2O3·4SiO2·H2O"), Map.entry("bornite", "Cu5FeS4"),
            Map.entry("brown_limonite", "FeO(OH)"), Map.entry("calcite", "CaCO3"),
            Map.entry("cassiterite", "SnO2"), Map.entry("chalcocite", "Cu2S"),
            Map.entry("chalcopyrite", "CuFeS2"), Map.entry("chromite", "FeCr2O4"),
            Map.entry("cinnabar", "HgS"), Map.entry("cobaltite", "CoAsS"),
            Map.entry("cooperite", "PtS"), Map.entry("emerald", "Be3Al2Si6O18"),
            Map.entry("fluorite", "CaF2"), Map.entry("galena", "PbS"), Map.entry("garnierite", "NiO"),
            Map.entry("glass", "SiO2"), Map.entry("glauconite", "KMg2Al4(OH)12"),
            Map.entry("goethite", "FeO(OH)"), Map.entry("green_sapphire", "Al2O3"),
            Map.entry("grossular", "Ca3Al2Si3O12"), Map.entry("gypsum", "CaSO4·2H2O"),
            Map.entry("hematite", "Fe2O3"), Map.entry("ilmenite", "FeTiO3"),
            Map.entry("kyanite", "Al2SiO5"), Map.entry("lapis", "Na3Ca(Al3Si3O12)S"),
            Map.entry("lazurite", "Na3Ca(Al3Si3O12)S"), Map.entry("lepidolite", "KLi3Al4F2O10"),
            Map.entry("magnesite", "MgCO3"), Map.entry("magnetite", "Fe3O4"),
            Map.entry("malachite", "Cu2CO3(OH)2"), Map.entry("mica", "KAl3Si3O10(OH)2"),
            Map.entry("molybdenite", "MoS2"), Map.entry("monazite", "(Ce,La)PO4"),
            Map.entry("olivine", "(Mg,Fe)2SiO4"), Map.entry("pentlandite", "(Fe,Ni)9S8"),
            Map.entry("pitchblende", "UO2"), Map.entry("powellite", "CaMoO4"),
            Map.entry("pyrite", "FeS2"), Map.entry("pyrochlore", "(Na,Ca)2Nb2O6(OH,F)"),
            Map.entry("pyrolusite", "MnO2"), Map.entry("pyrope", "Mg3Al2Si3O12"),
            Map.entry("quartz", "SiO2"), Map.entry("quartzite", "SiO2"),
            Map.entry("red_garnet", "(Mg,Fe)3Al2Si3O12"), Map.entry("rock_salt", "KCl"),
            Map.entry("ruby", "Al2O3:Cr"), Map.entry("rutile", "TiO2"), Map.entry("salt", "NaCl"),
            Map.entry("saltpeter", "KNO3"), Map.entry("sapphire", "Al2O3"), Map.entry("scheelite", "CaWO4"),
            Map.entry("soapstone", "Mg3Si4O10(OH)2"), Map.entry("sodalite", "Na8Al6Si6O24Cl2"),
            Map.entry("spessartine", "Mn3Al2Si3O12"), Map.entry("sphalerite", "ZnS"),
            Map.entry("spodumene", "LiAlSi2O6"), Map.entry("stibnite", "Sb2S3"),
            Map.entry("talc", "Mg3Si4O10(OH)2"), Map.entry("tantalite", "(Fe,Mn)Ta2O6"),
            Map.entry("tetrahedrite", "Cu12Sb4S13"), Map.entry("topaz", "Al2SiO4(F,OH)2"),
            Map.entry("tricalcium_phosphate", "Ca3(PO4)2"), Map.entry("tungstate", "Li2WO4"),
            Map.entry("uraninite", "UO2"), Map.entry("vanadium_magnetite", "Fe3O4V"),
            Map.entry("wulfenite", "PbMoO4"), Map.entry("yellow_garnet", "Ca3Fe2Si3O12"),
            Map.entry("yellow_limonite", "FeO(OH)"), Map.entry("zeolite", "NaCa4(Al9Si27O72)·28H2O"),
            // Synthetic polymers
            Map.entry("polyethylene", "(C2H4)n"), Map.entry("polyvinyl_chloride", "(C2H3Cl)n"),
            Map.entry("polytetrafluoroethylene", "(C2F4)n"), Map.entry("epoxy", "C21H25ClO5"),
            Map.entry("silicone_rubber", "(C2H6OSi)n"), Map.entry("styrene_butadiene_rubber", "(C8H8)(C4H6)3"),
            // Uncommon exotic materials
            Map.entry("naquadah", "Ve"), Map.entry("enriched_naquadah", "Ve⁺"), Map.entry("voltarium", "Vl"),
            Map.entry("mv_superconductor", "MgB2"), Map.entry("hv_superconductor", "V3Ga"),
            Map.entry("ev_superconductor", "Nb3Ge"), Map.entry("iv_superconductor", "La2-xSrxCuO4"),
            Map.entry("luv_superconductor", "Bi2Sr2Cu3Ox"),
            Map.entry("zpm_superconductor", "InRhVe2"), Map.entry("stellarite", "Stl"),
            Map.entry("novium", "Nov"), Map.entry("quasarium", "Qsr"), Map.entry("cosmolite", "Csm"),

            // Further elements, compounds, alloys and polymers
            Map.entry("zircon", "ZrSiO4"), Map.entry("zirconium", "Zr"), Map.entry("hafnium", "Hf"),
            Map.entry("niobium", "Nb"), Map.entry("caesium", "Cs"), Map.entry("strontium", "Sr"),
            Map.entry("boron", "B"), Map.entry("bismuth", "Bi"),
            Map.entry("selenium", "Se"), Map.entry("tellurium", "Te"), Map.entry("gallium", "Ga"),
            Map.entry("arsenic", "As"), Map.entry("indium", "In"), Map.entry("germanium", "Ge"),
            Map.entry("gallium_arsenide", "GaAs"), Map.entry("indium_phosphide", "InP"),
            Map.entry("zircaloy", "Zr4Sn"),
            Map.entry("niobium_titanium", "NbTi"), Map.entry("high_speed_steel", "(FeW)5CrMo2V"),
            Map.entry("cobalt_high_speed_steel", "((FeW)5CrMo2V)6CoMnNb"),
            Map.entry("polystyrene", "(C8H8)n"), Map.entry("polybenzimidazole", "(C20H12N4)n"),
            Map.entry("polyimide", "(C22H10N2O5)n"), Map.entry("nylon", "(C12H22N2O2)n"),
            Map.entry("polyphenylene_sulfide", "(C6H4S)n"),
            Map.entry("adipic_acid", "C6H10O4"), Map.entry("sodium_sulfide", "Na2S"),
            // Actinides
            Map.entry("americium", "Am"), Map.entry("curium", "Cm"),
            Map.entry("californium", "Cf")
    ));

    /**
     * Runs while the MATERIALS initialiser is being evaluated, so Alloys.FORMULAS is read at that
     * moment, triggering initialisation of Alloys if it has not happened yet.
     */
    private static Map<String, String> withAlloys(Map<String, String> base) {
        // A mutable HashMap copy is needed because the map from Map.ofEntries rejects putAll with
        // UnsupportedOperationException.
        Map<String, String> all = new HashMap<>(base);
        // putAll overwrites on key collision, so for a name such as "brass" present in both maps,
        // the formula from Alloys.FORMULAS replaces the inline one.
        all.putAll(Alloys.FORMULAS);
        // Map.copyOf makes the merged table unmodifiable again and throws NullPointerException if
        // Alloys.FORMULAS contributed a null key or value.
        return Map.copyOf(all);
    }

    /**
     * Unlike MATERIALS, this table gets no alloy overlay, so it holds exactly the entries listed
     * and the same duplicate-key rule applies. Several fluids share one formula, e.g. water, steam
     * and distilled_water all map to "H2O". Values such as "³He" already carry a superscript
     * character, which display leaves unchanged because Character.isDigit is false for it.
     */
    public static final Map<String, String> FLUIDS = Map.ofEntries(
            // Common fluids
            Map.entry("water", "H2O"), Map.entry("steam", "H2O"),
            Map.entry("superheated_steam", "H2O"), Map.entry("distilled_water", "H2O"),
            Map.entry("salt_water", "H2O(NaCl)"), Map.entry("hydrogen", "H2"),
            Map.entry("deuterium", "D2"), Map.entry("tritium", "T2"),
            Map.entry("helium", "He"), Map.entry("helium_3", "³He"),
            Map.entry("helium_plasma", "He"), Map.entry("oxygen", "O2"),
            Map.entry("liquid_oxygen", "O2"), Map.entry("liquid_helium", "He"),
            Map.entry("nitrogen", "N2"), Map.entry("chlorine", "Cl2"),
            Map.entry("mercury", "Hg"), Map.entry("carbon_dioxide", "CO2"),
            Map.entry("ammonia", "NH3"), Map.entry("sulfuric_acid", "H2SO4"),
            Map.entry("nitric_acid", "HNO3"), Map.entry("hydrochloric_acid", "HCl"),
            Map.entry("hydrofluoric_acid", "HF"), Map.entry("aqua_regia", "HNO3(HCl)3"),
            Map.entry("rhodium_sulfate_solution", "Rh2(SO4)3"),
            Map.entry("osmium_tetroxide", "OsO4"), Map.entry("ruthenium_tetroxide", "RuO4"),
            Map.entry("uranium_hexafluoride", "UF6"),
            Map.entry("enriched_uranium_hexafluoride", "UF6"),
            Map.entry("depleted_uranium_hexafluoride", "UF6"),
            Map.entry("molten_glass", "SiO2"), Map.entry("soldering_alloy", "Sn9Sb"),
            // Petrochemicals and synthetic chemistry
            Map.entry("ethanol", "C2H5OH"), Map.entry("methanol", "CH3OH"),
            Map.entry("methane", "CH4"), Map.entry("lpg", "C3H8"),
            Map.entry("ethylene", "C2H4"), Map.entry("propene", "C3H6"),
            Map.entry("butadiene", "C4H6"), Map.entry("benzene", "C6H6"),
            Map.entry("toluene", "C7H8"), Map.entry("styrene", "C8H8"),
            Map.entry("phenol", "C6H5OH"), Map.entry("vinyl_chloride", "C2H3Cl"),
            Map.entry("chloromethane", "CH3Cl"), Map.entry("tetrafluoroethylene", "C2F4"),
            Map.entry("epichlorohydrin", "C3H5ClO"), Map.entry("polyethylene", "(C2H4)n"),
            Map.entry("polyvinyl_chloride", "(C2H3Cl)n"),
            Map.entry("polytetrafluoroethylene", "(C2F4)n"), Map.entry("epoxy", "C21H25ClO5"),
            Map.entry("styrene_butadiene_rubber", "(C8H8)(C4H6)3"),
            Map.entry("silicone_rubber", "(C2H6OSi)n"), Map.entry("rubber", "(C5H8)n"),
            Map.entry("hydrazine", "N2H4"), Map.entry("rocket_kerosene", "C12H26"),
            Map.entry("acetic_acid", "CH3COOH"), Map.entry("acetone", "(CH3)2CO"),
            Map.entry("bisphenol_a", "C15H16O2"), Map.entry("formaldehyde", "CH2O"),
            Map.entry("glycerol", "C3H8O3"), Map.entry("glyceryl_trinitrate", "C3H5N3O9"),
            Map.entry("nitrobenzene", "C6H5NO2"), Map.entry("aniline", "C6H5NH2"),
            Map.entry("phosgene", "COCl2"), Map.entry("methylenedianiline", "CH2(C6H4NH2)2"),
            Map.entry("diphenylmethane_diisocyanate", "CH2(C6H4NCO)2"),
            Map.entry("nitroaniline", "C6H6N2O2"), Map.entry("phenylenediamine", "C6H4(NH2)2"),
            Map.entry("diaminobenzidine", "(C6H3(NH2)2)2"),
            Map.entry("diphenyl_isophthalate", "C6H4(COOC6H5)2"),
            Map.entry("polybenzimidazole", "(C20H12N4)n"), Map.entry("polystyrene", "(C8H8)n"),
            Map.entry("chloroform", "CHCl3"), Map.entry("chlorodifluoromethane", "CHClF2"),
            Map.entry("nitrogen_dioxide", "NO2"), Map.entry("oxydianiline", "O(C6H4NH2)2"),
            Map.entry("polyamic_acid", "(C22H14N2O7)n"), Map.entry("polyimide", "(C22H10N2O5)n"),
            Map.entry("photoresist", "(C8H8O)n(C3H6O)"),
            Map.entry("euv_photoresist", "SnOx(C8H8O)n"),
            Map.entry("minor_actinide_solution", "Am(NO3)3(Cm)"),
            Map.entry("actinide_extractant", "(C4H9O)3PO(CHCl3)"),
            Map.entry("cumene", "C6H5CH(CH3)2"), Map.entry("cyclohexane", "C6H12"),
            Map.entry("hexamethylenediamine", "H2N(CH2)6NH2"),
            Map.entry("dichlorobenzene", "C6H4Cl2"), Map.entry("nylon", "(C12H22N2O2)n"),
            Map.entry("polyphenylene_sulfide", "(C6H4S)n"), Map.entry("glue", "(C4H6O2)n"),
            // Molten salt reactor fluids
            Map.entry("fluorine", "F2"), Map.entry("hot_helium", "He"),
            Map.entry("fluoride_carrier_salt", "(LiF)2BeF2"),
            Map.entry("uranium_fuel_salt", "(LiF)2BeF2(UF4)"),
            Map.entry("thorium_blanket_salt", "(LiF)2BeF2(ThF4)"),
            Map.entry("bred_uranium_hexafluoride", "UF6"),
            Map.entry("coolant_salt", "LiF(NaF)"),
            Map.entry("hot_coolant_salt", "LiF(NaF)")
    );

    /**
     * Index n holds the subscript form of digit n, so a digit character c maps to
     * SUBSCRIPTS.charAt(c - '0'). For example, '2' - '0' = 2 gives '₂'. This expects formula
     * digits to be ASCII '0' to '9', as every formula in this file's tables is.
     */
    private static final String SUBSCRIPTS = "₀₁₂₃₄₅₆₇₈₉";

    /**
     * Renders a plain-text formula with Unicode subscripts. A run of digits
     * following a letter or a closing parenthesis is written as subscripts.
     */
    public static String display(String formula) {
        // Each input character produces exactly one output character, since every subscript digit
        // is a single char, so the input length is the exact final size.
        StringBuilder out = new StringBuilder(formula.length());
        // Carries the decision made at the first digit of a run through the rest of that run. For
        // example, in "Cu12Sb4S13" the '2' follows a digit, yet it is still subscripted because
        // the flag was set at '1', giving "Cu₁₂Sb₄S₁₃".
        boolean subscript = false;
        for (int i = 0; i < formula.length(); i++) {
            char c = formula.charAt(i);
            // Only digits are rewritten; letters, parentheses, '·', '+', '-', ',' and ':' always
            // pass through unchanged.
            if (Character.isDigit(c)) {
                // A run starts as a subscript only after a letter or ')'. For example,
                // "Ca5(PO4)3Cl" becomes "Ca₅(PO₄)₃Cl". A digit at index 0 or after '·' stays
                // normal, so the coefficient in "CaSO4·2H2O" renders as "CaSO₄·2H₂O". The i > 0
                // check keeps charAt(i - 1) in range.
                if (i > 0 && (Character.isLetter(formula.charAt(i - 1)) || formula.charAt(i - 1) == ')')) {
                    subscript = true;
                }
                // When the flag is false the original digit is appended as is, so a leading or
                // coefficient digit keeps its plain form.
                out.append(subscript ? SUBSCRIPTS.charAt(c - '0') : c);
            } else {
                // Any non-digit ends the current run, so the next digit is judged afresh by the
                // preceding-character rule. Without this reset, the coefficient after '·' would
                // inherit the subscript from "O4".
                subscript = false;
                out.append(c);
            }
        }
        // An empty formula yields an empty string, and a null formula fails with
        // NullPointerException at formula.length() before any work is done.
        return out.toString();
    }

    /**
     * Every member is static and the class is final, so the private constructor stops any instance
     * from being created.
     */
    private Formulas() {
    }
}
