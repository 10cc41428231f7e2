/*
 * Builds the mod's fixed catalogue of TechMaterial entries while the class is being initialized.
 * Each public constant is a builder chain whose result passes through add, which appends it to the
 * private REGISTERED list, so list order follows the textual order of the field declarations. The
 * static block at the end then appends every entry of Alloys.ALL and freezes the result into the
 * unmodifiable ALL. Materials refer to each other (byproducts, mix ingredients, centrifuge and
 * electrolysis outputs) through plain id strings rather than field references, so an entry can
 * name a material declared further down. byId looks an entry up in ALL by its exact id.
 */
package com.belvatix.material;

import java.util.ArrayList;
import java.util.List;

/**
 * The material catalogue.
 *
 * <p>Three kinds of entries live here:
 *
 * <ul>
 *   <li><b>Mod-owned materials</b> — no vanilla counterpart.
 *   <li><b>Vanilla-bound materials</b> (copper/iron/gold and the vanilla gems) — the vanilla item
 *       and block IDs are declared on the builder for the forms vanilla already provides.
 *   <li><b>The alloy catalogue</b> ({@link Alloys}) — its entries are appended after everything
 *       declared here and end up in {@link #ALL} like any other material.
 * </ul>
 *
 * <p>{@link #byId} resolves a material by its id.
 */
public final class Materials {

    /** Registration order is iteration order of {@link #ALL}. */
    private static final List<TechMaterial> REGISTERED = new ArrayList<>();

    /**
     * Appends to REGISTERED and returns its argument unchanged, so it can wrap a whole builder
     * expression inside a field initializer. Java runs static initializers in textual order, which
     * is why REGISTERED is declared above the first constant. If it were moved below them, it
     * would still be null when the first add call runs, and class initialization would fail with a
     * NullPointerException. add is private and is called only from the initializers and the static
     * block in this class.
     */
    private static TechMaterial add(TechMaterial m) {
        // No duplicate check is made here. Adding two entries with the same id would put both into
        // ALL, and byId would return the one that was added first.
        REGISTERED.add(m);
        return m;
    }

    // ---- builder shorthands ---------------------------------------------------
    /** Mineral: a mod-owned ore with a metal (or null for a pure mineral) and a tier. */
    private static TechMaterial.Builder mineral(String id, String name, int color, String metal,
                                                TechMaterial.OreTier tier, String b1, String b2) {
        // Applies a fixed setup order for an ore-bearing mineral. metal is handed straight to
        // mineral(...), so callers such as REDSTONE, CINNABAR and SALT pass null. b1 and b2 go to
        // byproduct and byproduct2 as material id strings; MAGNETITE, for example, passes "iron"
        // and "gold". The builder is returned unbuilt, so callers can chain look, electrolyze,
        // centrifuge, drops or host before build().
        return TechMaterial.builder(id, name, color).mineral(metal).ore(tier).byproduct(b1).byproduct2(b2);
    }

    /** Gem: a gem ore with a tier and two byproducts. */
    private static TechMaterial.Builder gem(String id, String name, int color, TechMaterial.OreTier tier,
                                            String b1, String b2) {
        // Has the same shape as mineral, but calls gem() and takes no metal argument. The two
        // byproduct ids are passed as given, so DIAMOND can name "graphite" in both slots.
        return TechMaterial.builder(id, name, color).gem().ore(tier).byproduct(b1).byproduct2(b2);
    }

    /** Plain builder, used for metals and alloys. */
    private static TechMaterial.Builder metal(String id, String name, int color) {
        // Sets nothing beyond id, display name and color, and makes the same call as
        // TechMaterial.builder(id, name, color). The two spellings are therefore interchangeable
        // below, and every other property (ore, mix, blastFurnace) comes from the caller's chain.
        return TechMaterial.builder(id, name, color);
    }

    // ==================================================================
    //  VANILLA-BOUND METALS
    // ==================================================================
    public static final TechMaterial COPPER = add(TechMaterial.builder("copper", "Copper", 0xE77C56)
            .vanillaBlock("minecraft:copper_block").byproduct("gold").byproduct2("nickel")
            .ore(TechMaterial.OreTier.STONE).vanillaOre("minecraft:copper_ore")
            .vanilla(Form.RAW, "minecraft:raw_copper")
            .vanilla(Form.INGOT, "minecraft:copper_ingot")
            .vanilla(Form.NUGGET, "minecraft:copper_nugget")
            .build());

    /**
     * Uses the same vanilla binding pattern as COPPER: the raw, ingot and nugget forms, the ore
     * and the storage block are mapped onto existing minecraft ids. Its byproduct ids "tin" and
     * "nickel" name entries declared further down. This works because they are strings read at no
     * particular time, not field reads that would see null during initialization.
     */
    public static final TechMaterial IRON = add(TechMaterial.builder("iron", "Iron", 0xD8D8D8)
            .vanillaBlock("minecraft:iron_block").byproduct("tin").byproduct2("nickel")
            .ore(TechMaterial.OreTier.STONE).vanillaOre("minecraft:iron_ore")
            .vanilla(Form.RAW, "minecraft:raw_iron")
            .vanilla(Form.INGOT, "minecraft:iron_ingot")
            .vanilla(Form.NUGGET, "minecraft:iron_nugget")
            .build());

    /**
     * Makes the same kinds of calls as COPPER and IRON, in a different order and with the
     * byproducts set last. It uses the IRON ore tier, where the other two use STONE.
     */
    public static final TechMaterial GOLD = add(TechMaterial.builder("gold", "Gold", 0xFFE650)
            .ore(TechMaterial.OreTier.IRON).vanillaOre("minecraft:gold_ore")
            .vanillaBlock("minecraft:gold_block")
            .vanilla(Form.RAW, "minecraft:raw_gold")
            .vanilla(Form.INGOT, "minecraft:gold_ingot")
            .vanilla(Form.NUGGET, "minecraft:gold_nugget")
            .byproduct("copper").byproduct2("silver").build());

    // ==================================================================
    //  MOD-OWNED METALS
    // ==================================================================
    public static final TechMaterial TIN = add(TechMaterial.builder("tin", "Tin", 0xDCDCDC)
            .byproduct("iron").byproduct2("copper").ore(TechMaterial.OreTier.STONE).build());

    /**
     * A mod-owned metal like TIN above, with no vanilla ids. Its byproducts "silver" and "copper"
     * name entries of this catalogue by id. SILVER, just below, names "lead" back, so byproduct
     * links can point both ways between two entries.
     */
    public static final TechMaterial LEAD = add(TechMaterial.builder("lead", "Lead", 0x8C648C)
            .byproduct("silver").byproduct2("copper").ore(TechMaterial.OreTier.STONE).build());

    /**
     * Takes the IRON tier rather than STONE. Its second byproduct, "gold", points at a
     * vanilla-bound entry, which is referenced by id in exactly the same way as a mod-owned one.
     */
    public static final TechMaterial SILVER = add(TechMaterial.builder("silver", "Silver", 0xDCDCFF)
            .byproduct("lead").byproduct2("gold").ore(TechMaterial.OreTier.IRON).build());

    /**
     * The first mod-owned metal with a blastFurnace value. 1700 is passed as is, and the same
     * number appears on CHROME and STAINLESS_STEEL. Its second byproduct "titanium" and TITANIUM's
     * second byproduct "aluminium" reference each other.
     */
    public static final TechMaterial ALUMINIUM = add(TechMaterial.builder("aluminium", "Aluminium", 0x80C8F0)
            .ore(TechMaterial.OreTier.IRON).byproduct("iron").byproduct2("titanium")
            .blastFurnace(1700).build());

    /**
     * DIAMOND tier with blastFurnace 2700, the same value NICHROME is given below.
     */
    public static final TechMaterial TITANIUM = add(TechMaterial.builder("titanium", "Titanium", 0xDCA0F0)
            .ore(TechMaterial.OreTier.DIAMOND).byproduct("iron").byproduct2("aluminium")
            .blastFurnace(2700).build());

    /**
     * Has no blastFurnace call, unlike ALUMINIUM and TITANIUM around it. This is one of the ore
     * metals whose chain stops at byproducts.
     */
    public static final TechMaterial NICKEL = add(TechMaterial.builder("nickel", "Nickel", 0xC8C8A8)
            .ore(TechMaterial.OreTier.IRON).byproduct("iron").byproduct2("copper").build());

    /**
     * blastFurnace 3600 matches EV_SUPERCONDUCTOR. Both byproduct ids, "titanium" and "iron",
     * match entries declared above.
     */
    public static final TechMaterial TUNGSTEN = add(TechMaterial.builder("tungsten", "Tungsten", 0x3C3C50)
            .ore(TechMaterial.OreTier.DIAMOND).byproduct("titanium").byproduct2("iron")
            .blastFurnace(3600).build());

    /**
     * Has a mix but no ore call. The first mix argument, 5, equals the 4 + 1 ingredient units, and
     * every mix declared in this class follows that sum except STEEL and RED_ALLOY, which pass 1
     * against totals of 3 and 5. Ingredients are written in the #namespace:path tag form, and
     * "#c:dusts/titanium" names the dust of an entry declared above.
     */
    public static final TechMaterial NICHROME = add(TechMaterial.builder("nichrome", "Nichrome", 0xCDCEF6)
            .mix(5, new TechMaterial.MixIngredient("#c:dusts/nickel", 4),
                    new TechMaterial.MixIngredient("#c:dusts/titanium", 1))
            .blastFurnace(2700).build());

    /**
     * Mixes "#c:dusts/steel" although STEEL is declared much further down. The reference is a
     * string, so the declaration order of the two fields does not affect initialization. 1 + 1 = 2
     * matches the first argument.
     */
    public static final TechMaterial TUNGSTENSTEEL = add(TechMaterial.builder("tungstensteel", "Tungstensteel", 0x646478)
            .mix(2, new TechMaterial.MixIngredient("#c:dusts/steel", 1),
                    new TechMaterial.MixIngredient("#c:dusts/tungsten", 1))
            .blastFurnace(3000).build());

    /**
     * Takes four ingredients, 6 + 1 + 1 + 1 = 9. The manganese and chrome dusts refer to MANGANESE
     * and CHROME in the METALS section below.
     */
    public static final TechMaterial STAINLESS_STEEL = add(TechMaterial.builder("stainless_steel", "Stainless Steel", 0xC8C8DC)
            .mix(9, new TechMaterial.MixIngredient("#c:dusts/iron", 6),
                    new TechMaterial.MixIngredient("#c:dusts/nickel", 1),
                    new TechMaterial.MixIngredient("#c:dusts/manganese", 1),
                    new TechMaterial.MixIngredient("#c:dusts/chrome", 1))
            .blastFurnace(1700).build());

    /**
     * Sets only byproduct, not byproduct2, unlike the mod-owned ore metals above, and pairs the
     * NETHER host with the DIAMOND tier. OSMIUM, next, names "iridium" back as its single
     * byproduct.
     */
    public static final TechMaterial IRIDIUM = add(TechMaterial.builder("iridium", "Iridium", 0xE8E6F2)
            .ore(TechMaterial.OreTier.DIAMOND).host(TechMaterial.OreHost.NETHER).byproduct("osmium")
            .blastFurnace(4500).build());

    public static final TechMaterial OSMIUM = add(TechMaterial.builder("osmium", "Osmium", 0x5A6EB4)
            .ore(TechMaterial.OreTier.DIAMOND).host(TechMaterial.OreHost.NETHER).byproduct("iridium")
            .blastFurnace(3300).build());

    /**
     * The only entry in this class with the END host. Like IRIDIUM and OSMIUM, it sets a single
     * byproduct, "osmium".
     */
    public static final TechMaterial NAQUADAH = add(TechMaterial.builder("naquadah", "Naquadah", 0x283220)
            .ore(TechMaterial.OreTier.DIAMOND).host(TechMaterial.OreHost.END).byproduct("osmium")
            .blastFurnace(5000).build());

    /**
     * Adds cryogenic() on top of the mix and blastFurnace calls, and the six tiered
     * superconductors below carry the same flag. It uses equal parts of three dusts, 1 + 1 + 1 =
     * 3, all from the DIAMOND-tier ores declared just above.
     */
    public static final TechMaterial SUPERCONDUCTOR = add(TechMaterial.builder("superconductor", "Superconductor", 0xE8E8FF)
            .mix(3, new TechMaterial.MixIngredient("#c:dusts/naquadah", 1),
                    new TechMaterial.MixIngredient("#c:dusts/iridium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/osmium", 1))
            .blastFurnace(6000).cryogenic().build());

    /** The tiered superconductor line, from MV upward. */
    public static final TechMaterial MV_SUPERCONDUCTOR = add(TechMaterial.builder("mv_superconductor", "MV Superconductor", 0x8A7AB0)
            .mix(3, new TechMaterial.MixIngredient("#c:dusts/magnesium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/boron", 2))
            .blastFurnace(2500).cryogenic().build());

    /**
     * 3 + 1 = 4 ingredient units. "#c:dusts/gallium" names GALLIUM, which is declared further down
     * as a mineral(null) entry rather than through the metal shorthand.
     */
    public static final TechMaterial HV_SUPERCONDUCTOR = add(TechMaterial.builder("hv_superconductor", "HV Superconductor", 0x7090B0)
            .mix(4, new TechMaterial.MixIngredient("#c:dusts/vanadium", 3),
                    new TechMaterial.MixIngredient("#c:dusts/gallium", 1))
            .blastFurnace(3000).cryogenic().build());

    /**
     * 3 + 1 = 4, using niobium and germanium dusts. Both are mineral(null) entries declared later
     * in the file.
     */
    public static final TechMaterial EV_SUPERCONDUCTOR = add(TechMaterial.builder("ev_superconductor", "EV Superconductor", 0x9A8AC8)
            .mix(4, new TechMaterial.MixIngredient("#c:dusts/niobium", 3),
                    new TechMaterial.MixIngredient("#c:dusts/germanium", 1))
            .blastFurnace(3600).cryogenic().build());

    /**
     * 1 + 1 + 2 = 4. The copper dust is referenced in the same tag form as mod-owned dusts, even
     * though COPPER is a vanilla-bound entry.
     */
    public static final TechMaterial IV_SUPERCONDUCTOR = add(TechMaterial.builder("iv_superconductor", "IV Superconductor", 0x4AA0A8)
            .mix(4, new TechMaterial.MixIngredient("#c:dusts/lanthanum", 1),
                    new TechMaterial.MixIngredient("#c:dusts/strontium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/copper", 2))
            .blastFurnace(4200).cryogenic().build());

    /**
     * Has the largest total in the tiered line, 2 + 2 + 3 = 7 units, so its first argument is 7
     * where its neighbours use 3 or 4.
     */
    public static final TechMaterial LUV_SUPERCONDUCTOR = add(TechMaterial.builder("luv_superconductor", "LuV Superconductor", 0xC860A0)
            .mix(7, new TechMaterial.MixIngredient("#c:dusts/bismuth", 2),
                    new TechMaterial.MixIngredient("#c:dusts/strontium", 2),
                    new TechMaterial.MixIngredient("#c:dusts/copper", 3))
            .blastFurnace(4800).cryogenic().build());

    /**
     * 1 + 1 + 2 = 4, drawing on naquadah dust like SUPERCONDUCTOR. The tiered blastFurnace values
     * rise from 2500 at MV to 5400 here.
     */
    public static final TechMaterial ZPM_SUPERCONDUCTOR = add(TechMaterial.builder("zpm_superconductor", "ZPM Superconductor", 0x38B8C0)
            .mix(4, new TechMaterial.MixIngredient("#c:dusts/indium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/rhodium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/naquadah", 2))
            .blastFurnace(5400).cryogenic().build());

    // ==================================================================
    //  MINTED PROCESSED METALS (no ore)
    // ==================================================================
    public static final TechMaterial CADMIUM = add(metal("cadmium", "Cadmium", 0x50505C).build());

    /**
     * Like CADMIUM above, built from the metal shorthand with no further calls, so it sets no ore,
     * mix or blastFurnace value of its own.
     */
    public static final TechMaterial PLUTONIUM = add(metal("plutonium", "Plutonium", 0xE8503C).build());

    /**
     * Sets blastFurnace only, with 7200. STELLARITE, NOVIUM, QUASARIUM and COSMOLITE below get the
     * same value, and none of the five has an ore or a mix.
     */
    public static final TechMaterial VOLTARIUM = add(TechMaterial.builder("voltarium", "Voltarium", 0x7A4FE0)
            .blastFurnace(7200).build());

    /**
     * Calls mineral(null) directly on the builder rather than through the mineral shorthand, so no
     * ore tier or byproducts are set. The later compound entries follow this pattern.
     */
    public static final TechMaterial GLASS = add(TechMaterial.builder("glass", "Glass", 0xDCEEF6)
            .mineral(null).build());

    /**
     * Uses the same minimal mineral(null) setup as GLASS. Entries in this catalogue are not
     * limited to metals or rocks.
     */
    public static final TechMaterial WHEAT = add(TechMaterial.builder("wheat", "Wheat", 0xE8D8A0)
            .mineral(null).build());

    /**
     * Continues the 7200 group. Each of these four wraps the builder over two lines but makes only
     * the blastFurnace call.
     */
    public static final TechMaterial STELLARITE = add(
            TechMaterial.builder("stellarite", "Stellarite", 0xF2C84A)
                    .blastFurnace(7200).build());

    public static final TechMaterial NOVIUM = add(
            TechMaterial.builder("novium", "Novium", 0x8A9AE0)
                    .blastFurnace(7200).build());

    public static final TechMaterial QUASARIUM = add(
            TechMaterial.builder("quasarium", "Quasarium", 0x3AD0FF)
                    .blastFurnace(7200).build());

    public static final TechMaterial COSMOLITE = add(
            TechMaterial.builder("cosmolite", "Cosmolite", 0x3A2A20)
                    .blastFurnace(7200).build());


    // ==================================================================
    //  ALLOYS AND COMPOUNDS
    // ==================================================================
    public static final TechMaterial VANADIUM_STEEL = add(metal("vanadium_steel", "Vanadium Steel", 0xA2AAB6)
            .mix(9, new TechMaterial.MixIngredient("#c:dusts/steel", 7),
                    new TechMaterial.MixIngredient("#c:dusts/vanadium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/chrome", 1))
            .blastFurnace(2000).build());

    /**
     * 5 + 3 + 1 = 9. The cobalt and molybdenum dusts name entries declared later in the file.
     */
    public static final TechMaterial COBALT_CHROME = add(metal("cobalt_chrome", "Cobalt Chrome", 0x6878B0)
            .mix(9, new TechMaterial.MixIngredient("#c:dusts/cobalt", 5),
                    new TechMaterial.MixIngredient("#c:dusts/chrome", 3),
                    new TechMaterial.MixIngredient("#c:dusts/molybdenum", 1))
            .blastFurnace(3300).build());

    /**
     * Its main ingredient is COBALT_HIGH_SPEED_STEEL dust, which is itself mixed from
     * HIGH_SPEED_STEEL dust, which in turn mixes TUNGSTENSTEEL dust. That makes this the fourth
     * link of a chain. The units here total 6 + 1 + 1 + 1 = 9.
     */
    public static final TechMaterial WAVESTEEL = add(metal("wavesteel", "Wavesteel", 0x1A5A7E)
            .mix(9, new TechMaterial.MixIngredient("#c:dusts/cobalt_high_speed_steel", 6),
                    new TechMaterial.MixIngredient("#c:dusts/iridium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/osmium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/niobium", 1))
            .blastFurnace(5400).build());

    /**
     * Equal parts iridium and osmium, 1 + 1 = 2, with blastFurnace 5000, the same value as
     * NAQUADAH and COBALT_HIGH_SPEED_STEEL.
     */
    public static final TechMaterial IRIDOSMINE = add(metal("iridosmine", "Iridosmine", 0xD0D4E8)
            .mix(2, new TechMaterial.MixIngredient("#c:dusts/iridium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/osmium", 1))
            .blastFurnace(5000).build());

    /**
     * The id is "neutronium", while the field is DEGENERATE_MATTER and the display name is
     * "Degenerate Matter". byId("neutronium") finds this entry, and byId("degenerate_matter")
     * throws. Its blastFurnace value, 9000, is the largest in this class.
     */
    public static final TechMaterial DEGENERATE_MATTER = add(metal("neutronium", "Degenerate Matter", 0x3A3452)
            .blastFurnace(9000).build());

    /**
     * Field names in this group end in _FLOUR, but the ids do not: this one is "red_granite".
     * Centrifuge outputs are "id:count" strings. Here 2 + 1 + 1 = 4 matches the first argument,
     * and "potassium" and "aluminium" name entries of this class.
     */
    public static final TechMaterial RED_GRANITE_FLOUR = add(TechMaterial.builder("red_granite", "Red Granite", 0xA85A4A)
            .mineral(null).centrifuge(4, "quartz:2", "potassium:1", "aluminium:1").build());

    public static final TechMaterial BLACK_GRANITE_FLOUR = add(TechMaterial.builder("black_granite", "Black Granite", 0x3E3C3C)
            .mineral(null).centrifuge(4, "quartz:2", "mica:1", "magnetite:1").build());

    /**
     * Two outputs summing to 2, with first argument 2. "magnesium" is the MAGNESIUM metal declared
     * further down.
     */
    public static final TechMaterial MARBLE_FLOUR = add(TechMaterial.builder("marble", "Marble", 0xE8E4DC)
            .mineral(null).centrifuge(2, "calcite:1", "magnesium:1").build());

    /**
     * The outputs total 1 + 1 + 1 = 3 while the first argument is 4, so the first argument is not
     * always the sum of the output counts. SHALE and GREENSCHIST below show the same 3 against 4.
     */
    public static final TechMaterial BASALT_FLOUR = add(TechMaterial.builder("basalt", "Basalt", 0x3C3C42)
            .mineral(null).centrifuge(4, "olivine:1", "calcite:1", "magnetite:1").build());

    public static final TechMaterial KOMATIITE_FLOUR = add(TechMaterial.builder("komatiite", "Komatiite", 0x4E6A4A)
            .mineral(null).centrifuge(4, "olivine:2", "magnesium:1", "talc:1").build());

    public static final TechMaterial SILTSTONE_FLOUR = add(TechMaterial.builder("siltstone", "Siltstone", 0xA89A7E)
            .mineral(null).centrifuge(4, "quartz:2", "mica:1", "glauconite:1").build());

    /**
     * A single output, "calcite:2", with first argument 2. CALCITE itself is declared among the
     * gems and minerals further down.
     */
    public static final TechMaterial LIMESTONE_FLOUR = add(TechMaterial.builder("limestone", "Limestone", 0xD8D0B0)
            .mineral(null).centrifuge(2, "calcite:2").build());

    public static final TechMaterial SHALE_FLOUR = add(TechMaterial.builder("shale", "Shale", 0x5A5A60)
            .mineral(null).centrifuge(4, "mica:1", "quartz:1", "pyrite:1").build());

    public static final TechMaterial SLATE_FLOUR = add(TechMaterial.builder("slate", "Slate", 0x4E5660)
            .mineral(null).centrifuge(4, "mica:2", "quartz:1", "magnetite:1").build());

    public static final TechMaterial GREENSCHIST_FLOUR = add(TechMaterial.builder("greenschist", "Greenschist", 0x5E7A5E)
            .mineral(null).centrifuge(4, "talc:1", "mica:1", "quartz:1").build());

    public static final TechMaterial GNEISS_FLOUR = add(TechMaterial.builder("gneiss", "Gneiss", 0x8E8A84)
            .mineral(null).centrifuge(4, "quartz:2", "mica:1", "aluminium:1").build());

    /**
     * ZIRCON and ZIRCONIUM are separate entries with different ids. ZIRCALOY below mixes zirconium
     * dust, not zircon.
     */
    public static final TechMaterial ZIRCON = add(TechMaterial.builder("zircon", "Zircon", 0xC89A6A)
            .mineral(null).build());

    public static final TechMaterial ZIRCONIUM = add(TechMaterial.builder("zirconium", "Zirconium", 0xD6D2C0)
            .mineral(null).build());

    /**
     * Built with the metal shorthand and a blastFurnace value of 2506, unlike its mineral(null)
     * neighbours.
     */
    public static final TechMaterial HAFNIUM = add(metal("hafnium", "Hafnium", 0x9AA0A8)
            .blastFurnace(2506).build());

    public static final TechMaterial NIOBIUM = add(TechMaterial.builder("niobium", "Niobium", 0x9A9AC8)
            .mineral(null).build());

    public static final TechMaterial CAESIUM = add(TechMaterial.builder("caesium", "Caesium", 0xE8D07A)
            .mineral(null).build());

    public static final TechMaterial STRONTIUM = add(TechMaterial.builder("strontium", "Strontium", 0xD8D0B0)
            .mineral(null).build());

    public static final TechMaterial BORON = add(TechMaterial.builder("boron", "Boron", 0x5A4A3A)
            .mineral(null).build());

    /**
     * Uses the metal shorthand with no other call. LUV_SUPERCONDUCTOR mixes its dust by id.
     */
    public static final TechMaterial BISMUTH = add(metal("bismuth", "Bismuth", 0xD8A8C8).build());

    public static final TechMaterial SELENIUM = add(TechMaterial.builder("selenium", "Selenium", 0xA0303A)
            .mineral(null).build());

    public static final TechMaterial TELLURIUM = add(TechMaterial.builder("tellurium", "Tellurium", 0xB8C0C8)
            .mineral(null).build());

    public static final TechMaterial GALLIUM = add(TechMaterial.builder("gallium", "Gallium", 0xC8D4E0)
            .mineral(null).build());

    public static final TechMaterial ARSENIC = add(TechMaterial.builder("arsenic", "Arsenic", 0x6A6A60)
            .mineral(null).build());

    public static final TechMaterial INDIUM = add(TechMaterial.builder("indium", "Indium", 0xB0B0D8)
            .mineral(null).build());

    public static final TechMaterial GERMANIUM = add(TechMaterial.builder("germanium", "Germanium", 0x8A8E90)
            .mineral(null).build());

    /**
     * Kept as its own entry with id "gallium_arsenide". It declares no mix or centrifuge, so no
     * link to GALLIUM or ARSENIC is recorded in this entry.
     */
    public static final TechMaterial GALLIUM_ARSENIDE = add(TechMaterial.builder("gallium_arsenide", "Gallium Arsenide", 0x4A4E6A)
            .mineral(null).build());

    public static final TechMaterial INDIUM_PHOSPHIDE = add(TechMaterial.builder("indium_phosphide", "Indium Phosphide", 0x5A3A5A)
            .mineral(null).build());

    /**
     * 4 + 1 = 5, with blastFurnace 2100. It uses zirconium dust from the mineral(null) ZIRCONIUM
     * entry above.
     */
    public static final TechMaterial ZIRCALOY = add(metal("zircaloy", "Zircaloy", 0xA8B0A0)
            .mix(5, new TechMaterial.MixIngredient("#c:dusts/zirconium", 4),
                    new TechMaterial.MixIngredient("#c:dusts/tin", 1))
            .blastFurnace(2100).build());

    /**
     * 1 + 1 = 2. The id uses an underscore while the display name uses a hyphen, and byId matches
     * only the id.
     */
    public static final TechMaterial NIOBIUM_TITANIUM = add(metal("niobium_titanium", "Niobium-Titanium", 0x5A5A7A)
            .mix(2, new TechMaterial.MixIngredient("#c:dusts/niobium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/titanium", 1))
            .blastFurnace(4500).build());

    /**
     * 5 + 1 + 2 + 1 = 9. Its tungstensteel dust makes this the second link of the chain that ends
     * in WAVESTEEL.
     */
    public static final TechMaterial HIGH_SPEED_STEEL = add(metal("high_speed_steel", "High-Speed Steel", 0x7E8898)
            .mix(9, new TechMaterial.MixIngredient("#c:dusts/tungstensteel", 5),
                    new TechMaterial.MixIngredient("#c:dusts/chrome", 1),
                    new TechMaterial.MixIngredient("#c:dusts/molybdenum", 2),
                    new TechMaterial.MixIngredient("#c:dusts/vanadium", 1))
            .blastFurnace(4000).build());

    /**
     * 6 + 1 + 1 + 1 = 9, with blastFurnace 5000. WAVESTEEL above names this entry's dust as its
     * largest ingredient.
     */
    public static final TechMaterial COBALT_HIGH_SPEED_STEEL = add(metal("cobalt_high_speed_steel", "Cobalt High-Speed Steel", 0x5E6A9A)
            .mix(9, new TechMaterial.MixIngredient("#c:dusts/high_speed_steel", 6),
                    new TechMaterial.MixIngredient("#c:dusts/cobalt", 1),
                    new TechMaterial.MixIngredient("#c:dusts/manganese", 1),
                    new TechMaterial.MixIngredient("#c:dusts/niobium", 1))
            .blastFurnace(5000).build());

    /**
     * Carries only id, name and color. The plastics in this group have no mineral, ore, mix or
     * blastFurnace call.
     */
    public static final TechMaterial POLYSTYRENE = add(TechMaterial.builder("polystyrene", "Polystyrene", 0xECECE4)
            .build());

    public static final TechMaterial POLYBENZIMIDAZOLE = add(TechMaterial.builder("polybenzimidazole", "Polybenzimidazole", 0x6A4A30)
            .build());

    public static final TechMaterial POLYIMIDE = add(TechMaterial.builder("polyimide", "Polyimide", 0xD89A2A)
            .build());

    public static final TechMaterial NYLON = add(TechMaterial.builder("nylon", "Nylon", 0xE8E0C8)
            .build());

    public static final TechMaterial POLYPHENYLENE_SULFIDE = add(TechMaterial.builder("polyphenylene_sulfide", "Polyphenylene Sulfide", 0xB89A48)
            .build());

    /**
     * Returns to the mineral(null) entries without an ore tier. The acids, salts and actinides
     * that follow share that setup.
     */
    public static final TechMaterial ADIPIC_ACID = add(TechMaterial.builder("adipic_acid", "Adipic Acid", 0xF0F0E8)
            .mineral(null).build());

    public static final TechMaterial SODIUM_SULFIDE = add(TechMaterial.builder("sodium_sulfide", "Sodium Sulfide", 0xE8D8A0)
            .mineral(null).build());

    public static final TechMaterial AMERICIUM = add(TechMaterial.builder("americium", "Americium", 0xC8A878)
            .mineral(null).build());

    public static final TechMaterial CURIUM = add(TechMaterial.builder("curium", "Curium", 0xB0A8C8)
            .mineral(null).build());

    public static final TechMaterial CALIFORNIUM = add(TechMaterial.builder("californium", "Californium", 0xD8B890)
            .mineral(null).build());

    // ==================================================================
    //  ALLOYS
    // ==================================================================
    public static final TechMaterial BRONZE = add(TechMaterial.builder("bronze", "Bronze", 0xFF9020)
            .mix(4, new TechMaterial.MixIngredient("#c:dusts/copper", 3),
                    new TechMaterial.MixIngredient("#c:dusts/tin", 1))
            .build());

    /**
     * One of the two mixes whose first argument, 1, is below the ingredient total: 1 iron unit + 2
     * coal units = 3. It uses "#minecraft:coals" rather than a c: dust tag, and calls
     * requiresBlasting() instead of giving a blastFurnace number.
     */
    public static final TechMaterial STEEL = add(TechMaterial.builder("steel", "Steel", 0x808080)
            .mix(1, new TechMaterial.MixIngredient("#c:dusts/iron", 1),
                    new TechMaterial.MixIngredient("#minecraft:coals", 2))
            .requiresBlasting().build());

    /**
     * 3 + 1 = 4, using zinc dust. ZINC is declared in the METALS section below.
     */
    public static final TechMaterial BRASS = add(metal("brass", "Brass", 0xFFB400)
            .mix(4, new TechMaterial.MixIngredient("#c:dusts/copper", 3),
                    new TechMaterial.MixIngredient("#c:dusts/zinc", 1))
            .build());

    public static final TechMaterial ELECTRUM = add(metal("electrum", "Electrum", 0xFFFF64)
            .mix(2, new TechMaterial.MixIngredient("#c:dusts/gold", 1),
                    new TechMaterial.MixIngredient("#c:dusts/silver", 1))
            .build());

    public static final TechMaterial INVAR = add(metal("invar", "Invar", 0xB4B478)
            .mix(3, new TechMaterial.MixIngredient("#c:dusts/iron", 2),
                    new TechMaterial.MixIngredient("#c:dusts/nickel", 1))
            .build());

    public static final TechMaterial CUPRONICKEL = add(metal("cupronickel", "Cupronickel", 0xE39680)
            .mix(2, new TechMaterial.MixIngredient("#c:dusts/copper", 1),
                    new TechMaterial.MixIngredient("#c:dusts/nickel", 1))
            .build());

    /**
     * The second mix with first argument 1, against 1 + 4 = 5 units. "minecraft:redstone" lacks
     * the leading # of the tag-form ingredients, so it names a single item id rather than a tag.
     */
    public static final TechMaterial RED_ALLOY = add(metal("red_alloy", "Red Alloy", 0xC80000)
            .mix(1, new TechMaterial.MixIngredient("#c:dusts/copper", 1),
                    new TechMaterial.MixIngredient("minecraft:redstone", 4))
            .build());

    /**
     * 4 + 1 = 5, the same proportions as SOLDERING_ALLOY but with lead dust in place of tin.
     */
    public static final TechMaterial BATTERY_ALLOY = add(metal("battery_alloy", "Battery Alloy", 0x9C7CA0)
            .mix(5, new TechMaterial.MixIngredient("#c:dusts/lead", 4),
                    new TechMaterial.MixIngredient("#c:dusts/antimony", 1))
            .build());

    public static final TechMaterial SOLDERING_ALLOY = add(metal("soldering_alloy", "Soldering Alloy", 0xDCDCE6)
            .mix(5, new TechMaterial.MixIngredient("#c:dusts/tin", 4),
                    new TechMaterial.MixIngredient("#c:dusts/antimony", 1))
            .build());

    /**
     * 1 + 1 + 1 = 3, with blastFurnace 1800. BRONZE through SOLDERING_ALLOY above set no
     * blastFurnace value, while KANTHAL and MAGNALIUM do.
     */
    public static final TechMaterial KANTHAL = add(metal("kanthal", "Kanthal", 0xC2D2DF)
            .mix(3, new TechMaterial.MixIngredient("#c:dusts/iron", 1),
                    new TechMaterial.MixIngredient("#c:dusts/aluminium", 1),
                    new TechMaterial.MixIngredient("#c:dusts/chrome", 1))
            .blastFurnace(1800).build());

    /**
     * 2 + 1 = 3, with blastFurnace 1200. Both ingredients are mod-owned metals declared in this
     * class.
     */
    public static final TechMaterial MAGNALIUM = add(metal("magnalium", "Magnalium", 0xC8BEFF)
            .mix(3, new TechMaterial.MixIngredient("#c:dusts/aluminium", 2),
                    new TechMaterial.MixIngredient("#c:dusts/magnesium", 1))
            .blastFurnace(1200).build());

    // ==================================================================
    //  METALS
    // ==================================================================
    public static final TechMaterial SILICON = add(metal("silicon", "Silicon", 0x3C3C50)
            .blastFurnace(1687).build());

    /**
     * ZINC, ANTIMONY, COBALT, MANGANESE and MAGNESIUM are plain metal entries with no
     * blastFurnace. Each is named by id in a mix, byproduct or output elsewhere in this class.
     */
    public static final TechMaterial ZINC = add(metal("zinc", "Zinc", 0xEBEBFA).build());

    public static final TechMaterial ANTIMONY = add(metal("antimony", "Antimony", 0xDCDCF0).build());

    public static final TechMaterial COBALT = add(metal("cobalt", "Cobalt", 0x5050FA).build());

    public static final TechMaterial MANGANESE = add(metal("manganese", "Manganese", 0xCDE1B9).build());

    public static final TechMaterial MAGNESIUM = add(metal("magnesium", "Magnesium", 0xFFC8C8).build());

    /**
     * blastFurnace 1700, the same as ALUMINIUM and STAINLESS_STEEL.
     */
    public static final TechMaterial CHROME = add(metal("chrome", "Chrome", 0xFFE6E6)
            .blastFurnace(1700).build());

    public static final TechMaterial VANADIUM = add(metal("vanadium", "Vanadium", 0x323232)
            .blastFurnace(2183).build());

    public static final TechMaterial TANTALUM = add(metal("tantalum", "Tantalum", 0x69B4FF)
            .blastFurnace(2500).build());

    public static final TechMaterial RHODIUM = add(metal("rhodium", "Rhodium", 0xE4B0BE)
            .blastFurnace(2237).build());

    public static final TechMaterial RUTHENIUM = add(metal("ruthenium", "Ruthenium", 0x6E9EA4)
            .blastFurnace(2607).build());

    /**
     * The rare-earth group from LANTHANUM to YTTRIUM sets only blastFurnace, with values between
     * 1068 (CERIUM) and 1799 (YTTRIUM).
     */
    public static final TechMaterial LANTHANUM = add(metal("lanthanum", "Lanthanum", 0xB8C8D8)
            .blastFurnace(1193).build());

    public static final TechMaterial CERIUM = add(metal("cerium", "Cerium", 0xA89868)
            .blastFurnace(1068).build());

    public static final TechMaterial SAMARIUM = add(metal("samarium", "Samarium", 0xDCC890)
            .blastFurnace(1345).build());

    public static final TechMaterial EUROPIUM = add(metal("europium", "Europium", 0xE0B8F0)
            .blastFurnace(1099).build());

    public static final TechMaterial GADOLINIUM = add(metal("gadolinium", "Gadolinium", 0x8E98B8)
            .blastFurnace(1585).build());

    public static final TechMaterial YTTRIUM = add(metal("yttrium", "Yttrium", 0xB8E4C8)
            .blastFurnace(1799).build());

    /**
     * A separate entry from NAQUADAH, with no ore. Its blastFurnace value, 5500, sits above
     * NAQUADAH's 5000.
     */
    public static final TechMaterial ENRICHED_NAQUADAH = add(metal("enriched_naquadah", "Enriched Naquadah", 0x2E7A4A)
            .blastFurnace(5500).build());

    /**
     * From here on, metal-shorthand entries also take an ore tier and byproducts. Starting from
     * the plain builder does not stop an entry from carrying ore data.
     */
    public static final TechMaterial PLATINUM = add(metal("platinum", "Platinum", 0xFFFFC8)
            .ore(TechMaterial.OreTier.IRON).byproduct("palladium").byproduct2("nickel").build());

    /**
     * Names "platinum" as its first byproduct, while PLATINUM names "palladium". The pair
     * reference each other by id.
     */
    public static final TechMaterial PALLADIUM = add(metal("palladium", "Palladium", 0x808080)
            .ore(TechMaterial.OreTier.IRON).byproduct("platinum").byproduct2("iron").build());

    /**
     * DIAMOND tier. THORIUM below names "uranium" back as its first byproduct.
     */
    public static final TechMaterial URANIUM = add(metal("uranium", "Uranium", 0x32F032)
            .ore(TechMaterial.OreTier.DIAMOND).byproduct("lead").byproduct2("thorium").build());

    public static final TechMaterial THORIUM = add(metal("thorium", "Thorium", 0x001E00)
            .ore(TechMaterial.OreTier.IRON).byproduct("uranium").byproduct2("lead").build());

    /**
     * Its second byproduct, "molybdenite", is a mineral entry declared further down.
     */
    public static final TechMaterial MOLYBDENUM = add(metal("molybdenum", "Molybdenum", 0xB4B4DC)
            .ore(TechMaterial.OreTier.IRON).byproduct("lead").byproduct2("molybdenite").build());

    public static final TechMaterial LITHIUM = add(metal("lithium", "Lithium", 0xE1DCFF)
            .ore(TechMaterial.OreTier.STONE).byproduct("aluminium").byproduct2("spodumene").build());

    /**
     * Its first byproduct is "emerald", the vanilla-bound gem, and EMERALD names "beryllium" back.
     */
    public static final TechMaterial BERYLLIUM = add(metal("beryllium", "Beryllium", 0x64B464)
            .ore(TechMaterial.OreTier.IRON).byproduct("emerald").byproduct2("aluminium").build());

    /**
     * Combines an ore tier, blastFurnace 1297 and byproducts in one chain. "monazite" is a gem
     * entry further down.
     */
    public static final TechMaterial NEODYMIUM = add(metal("neodymium", "Neodymium", 0x646464)
            .ore(TechMaterial.OreTier.IRON).blastFurnace(1297)
                    .byproduct("monazite").byproduct2("thorium").build());

    // ==================================================================
    //  GEMS AND MINERALS
    // ==================================================================
    public static final TechMaterial COAL = add(gem("coal", "Coal", 0x464646,
            TechMaterial.OreTier.STONE, "lignite", "thorium")
            .look(TechMaterial.Look.DULL).vanilla(Form.GEM, "minecraft:coal")
            .vanilla(Form.DUST, "belvatix:coal_dust")
            .vanillaOre("minecraft:coal_ore")
            .vanillaBlock("minecraft:coal_block").build());

    /**
     * Built through mineral with a null metal, then given the GEM look. Its dust form is the
     * vanilla redstone item, and drops passes that same item with the numbers 4 and 5, so the DUST
     * binding and the drop item must be kept in step.
     */
    public static final TechMaterial REDSTONE = add(mineral("redstone", "Redstone", 0xC80000,
            null, TechMaterial.OreTier.IRON, "cinnabar", "ruby")
            .look(TechMaterial.Look.GEM).vanilla(Form.DUST, "minecraft:redstone")
            .drops("minecraft:redstone", 4, 5)
            .vanillaOre("minecraft:redstone_ore")
            .vanillaBlock("minecraft:redstone_block").build());

    /**
     * Bound to vanilla lapis_lazuli for both the GEM form and the drop, with drop numbers 4 and 9.
     */
    public static final TechMaterial LAPIS = add(gem("lapis", "Lapis", 0x4646DC,
            TechMaterial.OreTier.STONE, "lazurite", "sodalite")
            .vanilla(Form.GEM, "minecraft:lapis_lazuli")
            .drops("minecraft:lapis_lazuli", 4, 9)
            .vanillaOre("minecraft:lapis_ore")
            .vanillaBlock("minecraft:lapis_block").build());

    /**
     * Both byproduct slots name "graphite". There is no drops call, unlike REDSTONE and LAPIS.
     */
    public static final TechMaterial DIAMOND = add(gem("diamond", "Diamond", 0xC8FFFF,
            TechMaterial.OreTier.IRON, "graphite", "graphite")
            .vanilla(Form.GEM, "minecraft:diamond")
            .vanillaOre("minecraft:diamond_ore")
            .vanillaBlock("minecraft:diamond_block").build());

    /**
     * Names "beryllium" as its first byproduct, while BERYLLIUM above names "emerald".
     */
    public static final TechMaterial EMERALD = add(gem("emerald", "Emerald", 0x50FF50,
            TechMaterial.OreTier.IRON, "beryllium", "aluminium")
            .vanilla(Form.GEM, "minecraft:emerald")
            .vanillaOre("minecraft:emerald_ore")
            .vanillaBlock("minecraft:emerald_block").build());

    /**
     * Uses the two-argument vanillaOre with OreStone.NETHERRACK, where the other vanilla ores pass
     * only an id, and calls noStorageBlock() in place of vanillaBlock. The display name is "Nether
     * Quartz", but the id stays "quartz", which is the id that centrifuge outputs such as
     * "quartz:2" use.
     */
    public static final TechMaterial QUARTZ = add(gem("quartz", "Nether Quartz", 0xE6D2D2,
            TechMaterial.OreTier.STONE, "quartzite", "barite")
            .host(TechMaterial.OreHost.NETHER)
            .vanilla(Form.GEM, "minecraft:quartz")
            .vanillaOre(OreStone.NETHERRACK, "minecraft:nether_quartz_ore")
            .noStorageBlock().electrolyze(3, "silicon:1").build());

    /**
     * The metal "iron" and the first byproduct "iron" are separate settings: the metal goes to
     * mineral(...), the byproduct to byproduct(...). electrolyze passes 3 with a single output of
     * "iron:2".
     */
    public static final TechMaterial MAGNETITE = add(mineral("magnetite", "Magnetite", 0x1E1E1E,
            "iron", TechMaterial.OreTier.STONE, "iron", "gold")
            .look(TechMaterial.Look.METALLIC).electrolyze(3, "iron:2").build());

    /**
     * Uses centrifuge rather than electrolyze. The outputs "magnetite:1" and "vanadium:1" sum to
     * the first argument 2, and "magnetite" is the entry just above.
     */
    public static final TechMaterial VANADIUM_MAGNETITE = add(mineral("vanadium_magnetite",
            "Vanadium Magnetite", 0x23233C, "iron", TechMaterial.OreTier.IRON,
            "magnetite", "vanadium").look(TechMaterial.Look.METALLIC)
            .centrifuge(2, "magnetite:1", "vanadium:1").build());

    /**
     * Has no look call and no processing step, only ore data and byproducts. Its byproduct
     * "yellow_limonite" is the next entry.
     */
    public static final TechMaterial BROWN_LIMONITE = add(mineral("brown_limonite", "Brown Limonite",
            0xC86400, "iron", TechMaterial.OreTier.STONE, "malachite", "yellow_limonite").build());

    public static final TechMaterial YELLOW_LIMONITE = add(mineral("yellow_limonite", "Yellow Limonite",
            0xC8C800, "iron", TechMaterial.OreTier.STONE, "nickel", "cobaltite").build());

    public static final TechMaterial BANDED_IRON = add(mineral("banded_iron", "Banded Iron",
            0x915A5A, "iron", TechMaterial.OreTier.STONE, "magnetite", "calcite").build());

    /**
     * Its second byproduct, "banded_iron", is the entry declared just above.
     */
    public static final TechMaterial HEMATITE = add(mineral("hematite", "Hematite",
            0x913C3C, "iron", TechMaterial.OreTier.STONE, "magnetite", "banded_iron")
            .look(TechMaterial.Look.METALLIC).build());

    public static final TechMaterial GOETHITE = add(mineral("goethite", "Goethite",
            0x91501E, "iron", TechMaterial.OreTier.STONE, "yellow_limonite", "malachite").build());

    /**
     * electrolyze(3, ...) with 1 + 2 = 3 output units.
     */
    public static final TechMaterial PYRITE = add(mineral("pyrite", "Pyrite",
            0x967828, "iron", TechMaterial.OreTier.STONE, "sulfur", "tricalcium_phosphate")
            .look(TechMaterial.Look.METALLIC).electrolyze(3, "iron:1", "sulfur:2").build());

    public static final TechMaterial CHROMITE = add(mineral("chromite", "Chromite",
            0x23140F, "chrome", TechMaterial.OreTier.IRON, "iron", "magnesium")
            .look(TechMaterial.Look.METALLIC).electrolyze(3, "chrome:1", "iron:1").build());

    /**
     * electrolyze(4, ...) with 1 + 1 + 2 = 4 output units.
     */
    public static final TechMaterial CHALCOPYRITE = add(mineral("chalcopyrite", "Chalcopyrite",
            0xA07828, "copper", TechMaterial.OreTier.STONE, "pyrite", "cobalt")
            .look(TechMaterial.Look.METALLIC).electrolyze(4, "copper:1", "iron:1", "sulfur:2").build());

    public static final TechMaterial MALACHITE = add(mineral("malachite", "Malachite",
            0x055F05, "copper", TechMaterial.OreTier.STONE, "copper", "brown_limonite").build());

    public static final TechMaterial TETRAHEDRITE = add(mineral("tetrahedrite", "Tetrahedrite",
            0xC82000, "copper", TechMaterial.OreTier.STONE, "antimony", "zinc")
            .look(TechMaterial.Look.METALLIC).electrolyze(4, "copper:2", "antimony:1", "sulfur:1").build());

    public static final TechMaterial BORNITE = add(mineral("bornite", "Bornite",
            0x97662B, "copper", TechMaterial.OreTier.STONE, "pyrite", "gold")
            .look(TechMaterial.Look.METALLIC).build());

    public static final TechMaterial CHALCOCITE = add(mineral("chalcocite", "Chalcocite",
            0x353535, "copper", TechMaterial.OreTier.STONE, "sulfur", "silver")
            .look(TechMaterial.Look.METALLIC).electrolyze(3, "copper:2", "sulfur:1").build());

    /**
     * Uses "tin" both as the metal and as the first byproduct, and has no electrolyze step.
     */
    public static final TechMaterial CASSITERITE = add(mineral("cassiterite", "Cassiterite",
            0xDCDCDC, "tin", TechMaterial.OreTier.STONE, "tin", "zinc")
            .look(TechMaterial.Look.METALLIC).build());

    public static final TechMaterial GALENA = add(mineral("galena", "Galena",
            0x643C64, "lead", TechMaterial.OreTier.STONE, "silver", "sulfur")
            .look(TechMaterial.Look.METALLIC).electrolyze(2, "lead:1", "sulfur:1").build());

    public static final TechMaterial SPHALERITE = add(mineral("sphalerite", "Sphalerite",
            0xE8E0C8, "zinc", TechMaterial.OreTier.STONE, "zinc", "yellow_garnet")
            .electrolyze(2, "zinc:1", "sulfur:1").build());

    /**
     * 2 + 3 = 5 matches the first argument 5. This is the largest summed output of any electrolyze
     * call in this class.
     */
    public static final TechMaterial STIBNITE = add(mineral("stibnite", "Stibnite",
            0x464646, "antimony", TechMaterial.OreTier.STONE, "antimony", "sulfur")
            .look(TechMaterial.Look.METALLIC).electrolyze(5, "antimony:2", "sulfur:3").build());

    /**
     * electrolyze(4, ...), but the outputs total 2 + 1 = 3. "rutile" appears both as a byproduct
     * and as an output.
     */
    public static final TechMaterial BAUXITE = add(mineral("bauxite", "Bauxite",
            0xC86400, "aluminium", TechMaterial.OreTier.STONE, "grossular", "rutile")
            .electrolyze(4, "aluminium:2", "rutile:1").build());

    public static final TechMaterial ILMENITE = add(mineral("ilmenite", "Ilmenite",
            0x463732, "titanium", TechMaterial.OreTier.IRON, "iron", "rutile")
            .look(TechMaterial.Look.METALLIC).electrolyze(4, "titanium:1", "iron:1").build());

    /**
     * Uses the titanium metal and the GEM look. Its second byproduct, "titanium", names the metal
     * entry rather than another ore.
     */
    public static final TechMaterial RUTILE = add(mineral("rutile", "Rutile",
            0xD40D5C, "titanium", TechMaterial.OreTier.IRON, "iron", "titanium")
            .look(TechMaterial.Look.GEM).build());

    public static final TechMaterial MAGNESITE = add(mineral("magnesite", "Magnesite",
            0xFAFAB4, "magnesium", TechMaterial.OreTier.STONE, "magnesium", "calcite").build());

    public static final TechMaterial LEPIDOLITE = add(mineral("lepidolite", "Lepidolite",
            0xF0328C, "lithium", TechMaterial.OreTier.STONE, "lithium", "mica")
            .look(TechMaterial.Look.GEM).build());

    public static final TechMaterial SPODUMENE = add(mineral("spodumene", "Spodumene",
            0xBEAAAA, "lithium", TechMaterial.OreTier.STONE, "aluminium", "lithium")
            .look(TechMaterial.Look.GEM).electrolyze(4, "lithium:1", "aluminium:1").build());

    public static final TechMaterial GARNIERITE = add(mineral("garnierite", "Garnierite",
            0x32C846, "nickel", TechMaterial.OreTier.STONE, "nickel", "cobaltite").build());

    public static final TechMaterial PENTLANDITE = add(mineral("pentlandite", "Pentlandite",
            0xA59605, "nickel", TechMaterial.OreTier.STONE, "iron", "sulfur")
            .look(TechMaterial.Look.METALLIC).electrolyze(4, "nickel:2", "iron:1", "sulfur:1").build());

    public static final TechMaterial COBALTITE = add(mineral("cobaltite", "Cobaltite",
            0x5050FA, "cobalt", TechMaterial.OreTier.STONE, "cobalt", "sulfur")
            .look(TechMaterial.Look.METALLIC).build());

    /**
     * 2 + 1 + 2 would not fit; the outputs here are 2 + 1 + 1 = 4, matching the first argument.
     * Its byproducts, palladium and then nickel, are the same as PLATINUM's.
     */
    public static final TechMaterial COOPERITE = add(mineral("cooperite", "Cooperite",
            0xFFFFC8, "platinum", TechMaterial.OreTier.IRON, "palladium", "nickel")
            .look(TechMaterial.Look.METALLIC).centrifuge(4, "platinum:2", "palladium:1", "nickel:1").build());

    public static final TechMaterial URANINITE = add(mineral("uraninite", "Uraninite",
            0x232323, "uranium", TechMaterial.OreTier.DIAMOND, "uranium", "thorium")
            .look(TechMaterial.Look.METALLIC).build());

    /**
     * 2 + 1 + 1 = 4 centrifuge units, drawing uranium, thorium and lead from a single DIAMOND-tier
     * ore.
     */
    public static final TechMaterial PITCHBLENDE = add(mineral("pitchblende", "Pitchblende",
            0xC8D200, "uranium", TechMaterial.OreTier.DIAMOND, "thorium", "lead")
            .centrifuge(4, "uranium:2", "thorium:1", "lead:1").build());

    public static final TechMaterial BASTNASITE = add(mineral("bastnasite", "Bastnasite",
            0xC86E2D, "neodymium", TechMaterial.OreTier.IRON, "neodymium", "monazite").build());

    /**
     * Uses the gem shorthand with a centrifuge step. The outputs total 1 + 1 = 2 against a first
     * argument of 4.
     */
    public static final TechMaterial MONAZITE = add(gem("monazite", "Monazite",
            0x324632, TechMaterial.OreTier.IRON, "thorium", "neodymium")
            .centrifuge(4, "thorium:1", "neodymium:1").build());

    public static final TechMaterial MOLYBDENITE = add(mineral("molybdenite", "Molybdenite",
            0x191919, "molybdenum", TechMaterial.OreTier.IRON, "molybdenum", "sulfur")
            .look(TechMaterial.Look.METALLIC).electrolyze(3, "molybdenum:1", "sulfur:2").build());

    public static final TechMaterial WULFENITE = add(mineral("wulfenite", "Wulfenite",
            0xFF8000, "molybdenum", TechMaterial.OreTier.IRON, "molybdenum", "lead")
            .look(TechMaterial.Look.GEM).electrolyze(2, "lead:1", "molybdenum:1").build());

    public static final TechMaterial POWELLITE = add(mineral("powellite", "Powellite",
            0xFFFF00, "molybdenum", TechMaterial.OreTier.IRON, "molybdenum", "calcite").build());

    /**
     * electrolyze(3, ...) with outputs of 1 + 1 = 2. One output, "calcite", is a mineral rather
     * than a metal.
     */
    public static final TechMaterial SCHEELITE = add(mineral("scheelite", "Scheelite",
            0xC88C14, "tungsten", TechMaterial.OreTier.DIAMOND, "manganese", "molybdenum")
            .electrolyze(3, "tungsten:1", "calcite:1").build());

    public static final TechMaterial TUNGSTATE = add(mineral("tungstate", "Tungstate",
            0x373223, "tungsten", TechMaterial.OreTier.DIAMOND, "manganese", "lithium")
            .look(TechMaterial.Look.METALLIC).electrolyze(3, "tungsten:1", "lithium:1").build());

    public static final TechMaterial PYROLUSITE = add(mineral("pyrolusite", "Pyrolusite",
            0x9696AA, "manganese", TechMaterial.OreTier.STONE, "manganese", "tantalite")
            .look(TechMaterial.Look.METALLIC).build());

    public static final TechMaterial TANTALITE = add(mineral("tantalite", "Tantalite",
            0x915028, "tantalum", TechMaterial.OreTier.IRON, "manganese", "tantalum")
            .look(TechMaterial.Look.METALLIC).electrolyze(3, "tantalum:1", "manganese:1").build());

    /**
     * Passes a null metal, yet its centrifuge lists aluminium and iron outputs. The outputs total
     * 1 + 2 = 3 against a first argument of 4.
     */
    public static final TechMaterial ALMANDINE = add(mineral("almandine", "Almandine",
            0xFF0000, null, TechMaterial.OreTier.STONE, "red_garnet", "aluminium")
            .look(TechMaterial.Look.GEM).centrifuge(4, "aluminium:1", "iron:2").build());

    public static final TechMaterial PYROPE = add(mineral("pyrope", "Pyrope",
            0x783264, null, TechMaterial.OreTier.STONE, "red_garnet", "magnesium")
            .look(TechMaterial.Look.GEM).centrifuge(4, "magnesium:2", "aluminium:1").build());

    public static final TechMaterial GROSSULAR = add(mineral("grossular", "Grossular",
            0xC86400, null, TechMaterial.OreTier.STONE, "yellow_garnet", "calcite")
            .look(TechMaterial.Look.GEM).centrifuge(4, "calcite:2", "aluminium:1").build());

    /**
     * Unlike ALMANDINE, PYROPE and GROSSULAR just above, passes a metal, "manganese", and has no
     * centrifuge.
     */
    public static final TechMaterial SPESSARTINE = add(mineral("spessartine", "Spessartine",
            0xFF6464, "manganese", TechMaterial.OreTier.STONE, "red_garnet", "manganese")
            .look(TechMaterial.Look.GEM).build());

    /**
     * Uses the gem shorthand with no further calls. "red_garnet" is declared a few entries later.
     */
    public static final TechMaterial RUBY = add(gem("ruby", "Ruby", 0xFF6464,
            TechMaterial.OreTier.IRON, "chrome", "red_garnet").build());

    public static final TechMaterial SAPPHIRE = add(gem("sapphire", "Sapphire", 0x6464C8,
            TechMaterial.OreTier.IRON, "aluminium", "green_sapphire").build());

    public static final TechMaterial GREEN_SAPPHIRE = add(gem("green_sapphire", "Green Sapphire", 0x64C882,
            TechMaterial.OreTier.IRON, "aluminium", "sapphire").build());

    public static final TechMaterial OLIVINE = add(gem("olivine", "Olivine", 0x96FF96,
            TechMaterial.OreTier.IRON, "pyrope", "magnesium").build());

    public static final TechMaterial TOPAZ = add(gem("topaz", "Topaz", 0xFF8000,
            TechMaterial.OreTier.IRON, "aluminium", "yellow_garnet").build());

    /**
     * Its byproducts, "spessartine" and "pyrope", are both mineral entries declared above.
     */
    public static final TechMaterial RED_GARNET = add(gem("red_garnet", "Red Garnet", 0xC85050,
            TechMaterial.OreTier.IRON, "spessartine", "pyrope").build());

    public static final TechMaterial YELLOW_GARNET = add(gem("yellow_garnet", "Yellow Garnet", 0xC8C850,
            TechMaterial.OreTier.IRON, "grossular", "spessartine").build());

    /**
     * Its electrolyze(3, "silicon:1") call is identical to QUARTZ's, and both name "barite" as
     * their second byproduct.
     */
    public static final TechMaterial QUARTZITE = add(gem("quartzite", "Quartzite", 0xD2E6D2,
            TechMaterial.OreTier.STONE, "quartz", "barite")
            .electrolyze(3, "silicon:1").build());

    public static final TechMaterial APATITE = add(gem("apatite", "Apatite", 0xC8C8FF,
            TechMaterial.OreTier.STONE, "tricalcium_phosphate", "pyrochlore").build());

    public static final TechMaterial LAZURITE = add(gem("lazurite", "Lazurite", 0x6478FF,
            TechMaterial.OreTier.STONE, "sodalite", "lapis").build());

    public static final TechMaterial SODALITE = add(gem("sodalite", "Sodalite", 0x1414FF,
            TechMaterial.OreTier.STONE, "lazurite", "lapis").build());

    /**
     * The id is "lignite" and the display name is "Lignite Coal". COAL names it as its first
     * byproduct, it names "coal" in both of its own slots, and it shares COAL's DULL look.
     */
    public static final TechMaterial LIGNITE = add(gem("lignite", "Lignite Coal", 0x644646,
            TechMaterial.OreTier.STONE, "coal", "coal").look(TechMaterial.Look.DULL).build());

    public static final TechMaterial CINNABAR = add(mineral("cinnabar", "Cinnabar", 0x960000,
            null, TechMaterial.OreTier.STONE, "redstone", "sulfur")
            .look(TechMaterial.Look.GEM).build());

    public static final TechMaterial SOAPSTONE = add(mineral("soapstone", "Soapstone", 0x5F915F,
            null, TechMaterial.OreTier.STONE, "talc", "glauconite")
            .centrifuge(4, "talc:2", "magnesium:1").build());

    /**
     * electrolyze(4, ...) with a single output unit, "magnesium:1".
     */
    public static final TechMaterial TALC = add(mineral("talc", "Talc", 0x5AB45A,
            null, TechMaterial.OreTier.STONE, "soapstone", "glauconite")
            .electrolyze(4, "magnesium:1").build());

    public static final TechMaterial GLAUCONITE = add(mineral("glauconite", "Glauconite", 0x82B43C,
            null, TechMaterial.OreTier.STONE, "aluminium", "iron").build());

    public static final TechMaterial BENTONITE = add(mineral("bentonite", "Bentonite", 0xF5D7D2,
            null, TechMaterial.OreTier.STONE, "aluminium", "calcite")
            .centrifuge(4, "aluminium:1", "magnesium:1").build());

    public static final TechMaterial FLUORITE = add(mineral("fluorite", "Fluorite", 0x9C7CD6,
            null, TechMaterial.OreTier.STONE, "calcite", "barite")
            .look(TechMaterial.Look.GEM).build());

    public static final TechMaterial CALCITE = add(mineral("calcite", "Calcite", 0xFAE6DC,
            null, TechMaterial.OreTier.STONE, "barite", "magnesite").build());

    /**
     * electrolyze(6, "sulfur:1") has the largest first argument of any electrolyze call here, but
     * only one output unit.
     */
    public static final TechMaterial BARITE = add(mineral("barite", "Barite", 0xE6EBEB,
            null, TechMaterial.OreTier.STONE, "quartzite", "calcite")
            .electrolyze(6, "sulfur:1").build());

    /**
     * 1 + 1 = 2 output units against a first argument of 4. "potassium" is declared near the end
     * of the file.
     */
    public static final TechMaterial MICA = add(mineral("mica", "Mica", 0xC3C3CD,
            null, TechMaterial.OreTier.STONE, "aluminium", "lepidolite")
            .look(TechMaterial.Look.METALLIC).electrolyze(4, "potassium:1", "aluminium:1").build());

    public static final TechMaterial GYPSUM = add(mineral("gypsum", "Gypsum", 0xE6E6FA,
            null, TechMaterial.OreTier.STONE, "sulfur", "calcite")
            .electrolyze(4, "sulfur:1").build());

    public static final TechMaterial TRICALCIUM_PHOSPHATE = add(mineral("tricalcium_phosphate", "Tricalcium Phosphate",
            0xFFFF00, null, TechMaterial.OreTier.STONE, "apatite", "calcite").build());

    public static final TechMaterial PYROCHLORE = add(mineral("pyrochlore", "Pyrochlore", 0x2B1100,
            null, TechMaterial.OreTier.IRON, "apatite", "calcite")
            .look(TechMaterial.Look.METALLIC).electrolyze(4, "sodium:1", "tantalum:1").build());

    public static final TechMaterial KYANITE = add(mineral("kyanite", "Kyanite", 0x6E6EFA,
            null, TechMaterial.OreTier.STONE, "aluminium", "quartzite")
            .look(TechMaterial.Look.GEM).electrolyze(4, "aluminium:1").build());

    public static final TechMaterial ZEOLITE = add(mineral("zeolite", "Zeolite", 0xF0E6E6,
            null, TechMaterial.OreTier.STONE, "calcite", "quartzite")
            .centrifuge(4, "sodium:1", "aluminium:1").build());

    /**
     * Names "diamond" as its second byproduct, while DIAMOND names "graphite" in both of its
     * slots.
     */
    public static final TechMaterial GRAPHITE = add(mineral("graphite", "Graphite", 0x808080,
            null, TechMaterial.OreTier.STONE, "coal", "diamond")
            .look(TechMaterial.Look.METALLIC).build());

    /**
     * The drop item "belvatix:salt_dust" is written out in full, and ROCK_SALT and SALTPETER
     * follow the same pattern. A change to the dust item's id has to be made in these strings by
     * hand.
     */
    public static final TechMaterial SALT = add(mineral("salt", "Salt", 0xFAFAFA,
            null, TechMaterial.OreTier.STONE, "rock_salt", "lepidolite")
            .drops("belvatix:salt_dust", 2, 4).build());

    public static final TechMaterial ROCK_SALT = add(mineral("rock_salt", "Rock Salt", 0xF0C8C8,
            null, TechMaterial.OreTier.STONE, "salt", "saltpeter")
            .drops("belvatix:rock_salt_dust", 2, 4).build());

    public static final TechMaterial SALTPETER = add(mineral("saltpeter", "Saltpeter", 0xE6E6E6,
            null, TechMaterial.OreTier.STONE, "salt", "sulfur")
            .drops("belvatix:saltpeter_dust", 2, 4).build());

    /**
     * The dust form is pinned to "belvatix:sulfur_dust", and drops() names that same item, so
     * the two strings must change together. The NETHER host applies to a mineral with a STONE tier
     * as well.
     */
    public static final TechMaterial SULFUR = add(mineral("sulfur", "Sulfur", 0xC8C800,
            null, TechMaterial.OreTier.STONE, "pyrite", "sphalerite")
            .host(TechMaterial.OreHost.NETHER)
            .vanilla(Form.DUST, "belvatix:sulfur_dust")
            .drops("belvatix:sulfur_dust", 2, 4).build());

    /**
     * SODIUM and POTASSIUM are plain mineral(null) entries. They are named as outputs above by
     * ZEOLITE, PYROCHLORE, MICA and RED_GRANITE_FLOUR.
     */
    public static final TechMaterial SODIUM = add(TechMaterial.builder("sodium", "Sodium", 0xE8E8C8)
            .mineral(null).build());

    public static final TechMaterial POTASSIUM = add(TechMaterial.builder("potassium", "Potassium", 0xD8D0E8)
            .mineral(null).build());

    public static final TechMaterial SODIUM_HYDROXIDE = add(TechMaterial.builder("sodium_hydroxide", "Sodium Hydroxide", 0xECECF4)
            .mineral(null).build());

    public static final TechMaterial ALUMINA = add(TechMaterial.builder("alumina", "Alumina", 0xE2E6F2)
            .mineral(null).build());

    public static final TechMaterial CRYOLITE = add(TechMaterial.builder("cryolite", "Cryolite", 0xCFE0EA)
            .mineral(null).build());

    public static final TechMaterial MAGNESIUM_CHLORIDE = add(TechMaterial.builder("magnesium_chloride", "Magnesium Chloride", 0xF2E2E2)
            .mineral(null).build());

    /**
     * TUNGSTIC_ACID and TUNGSTEN_TRIOXIDE are separate mineral(null) entries with no processing
     * steps in this class.
     */
    public static final TechMaterial TUNGSTIC_ACID = add(TechMaterial.builder("tungstic_acid", "Tungstic Acid", 0xCAD85E)
            .mineral(null).build());

    public static final TechMaterial TUNGSTEN_TRIOXIDE = add(TechMaterial.builder("tungsten_trioxide", "Tungsten Trioxide", 0xB4C44C)
            .mineral(null).build());

    public static final TechMaterial SODIUM_PERSULFATE = add(TechMaterial.builder("sodium_persulfate", "Sodium Persulfate", 0xF4F4FA)
            .mineral(null).build());

    public static final TechMaterial IODINE = add(TechMaterial.builder("iodine", "Iodine", 0x3C2C5C)
            .mineral(null).build());

    /**
     * The plate form is bound to "belvatix:plastic_plate", an id that does not contain the
     * material id. This shows that vanilla() accepts mod item ids as well as minecraft ones.
     */
    public static final TechMaterial POLYETHYLENE = add(TechMaterial.builder("polyethylene", "Polyethylene", 0xC8C8C8)
            .vanilla(Form.PLATE, "belvatix:plastic_plate").build());

    /**
     * Unlike POLYETHYLENE, binds no form to a fixed item id.
     */
    public static final TechMaterial POLYVINYL_CHLORIDE = add(TechMaterial.builder("polyvinyl_chloride", "Polyvinyl Chloride", 0xD7E6E6)
            .build());

    public static final TechMaterial POLYTETRAFLUOROETHYLENE = add(TechMaterial.builder("polytetrafluoroethylene", "Polytetrafluoroethylene", 0x646464)
            .build());

    public static final TechMaterial EPOXY = add(TechMaterial.builder("epoxy", "Epoxy", 0xC88C14)
            .build());

    public static final TechMaterial SILICONE_RUBBER = add(TechMaterial.builder("silicone_rubber", "Silicone Rubber", 0xDCDCDC)
            .build());

    /**
     * The last entry added before the static block. It is therefore the final element of ALL that
     * comes from this class, and the Alloys entries follow it.
     */
    public static final TechMaterial STYRENE_BUTADIENE_RUBBER = add(TechMaterial.builder("styrene_butadiene_rubber", "Styrene-Butadiene Rubber", 0x211A18)
            .build());

    // ==================================================================
    //  FINALIZED LIST
    // ==================================================================
    /** Everything declared above, followed by the alloy catalogue entries. */
    public static final List<TechMaterial> ALL;
    static {
        // Runs after every field initializer above, because static initializers execute in textual
        // order. All entries of this class therefore come first, followed by the Alloys.ALL
        // entries in that list's own order. A constant declared below this block would be appended
        // to REGISTERED after the copy, so it would not appear in ALL and byId would not find it.
        // Reading Alloys.ALL here initializes Alloys if that has not happened yet.
        Alloys.ALL.forEach(Materials::add);
        // List.copyOf makes an unmodifiable snapshot. ALL rejects add or remove with
        // UnsupportedOperationException, does not reflect any later change to REGISTERED, and
        // throws NullPointerException at this point if REGISTERED holds a null.
        ALL = List.copyOf(REGISTERED);
    }

    /**
     * Resolve a material by id; throws {@link IllegalArgumentException} if none matches.
     */
    public static TechMaterial byId(String id) {
        // A linear scan over ALL in registration order, so its cost grows with the catalogue. The
        // first entry with a matching id wins, which means an entry declared in this class would
        // shadow an Alloys entry with the same id. Calling byId from outside triggers class
        // initialization first, so ALL is populated by the time the loop runs.
        for (TechMaterial m : ALL) {
            // An exact, case-sensitive comparison. byId("copper") returns COPPER, while
            // byId("Copper") throws, and so does byId("red_granite_flour"), because the id of
            // RED_GRANITE_FLOUR is "red_granite".
            if (m.id().equals(id)) {
                return m;
            }
        }
        // Reached only when no entry matched. The unknown id is put into the message, and no null
        // is returned, so a caller that is unsure of an id must catch IllegalArgumentException.
        throw new IllegalArgumentException("Unknown material " + id);
    }

    /**
     * The private constructor keeps this class a holder of static constants and lookups that
     * cannot be instantiated.
     */
    private Materials() {}
}
