package com.belvatix.material;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything known about a material. Forms, ores, items, recipes and tags are
 * all derived from it.
 *
 * <p>A material may bind any form to an existing item and any ore to an
 * existing block, in which case the mod neither generates nor registers that
 * item/block.
 */
public final class TechMaterial {

    /**
     * This namespace prefixes every item and block id the mod generates.
     */
    public static final String MODID = "belvatix";

    /** Blast heat above which a metal's ingot comes out hot. */
    public static final int HOT_INGOT_HEAT = 2000;

    public enum Type { METAL, MINERAL, GEM }

    /** The worlds a material's ore can generate in. */
    public enum OreHost {
        OVERWORLD,
        NETHER,
        END,
        MOON,
        MARS,
        ASTEROIDS,
        VENUS,
        MERCURY,
        IO,
        EUROPA,
        TITAN,
        PLUTO,
        CERES,
        GANYMEDE,
        CALLISTO,
        ENCELADUS,
        TRITON,
        ERIS
    }

    /** Minimum tool needed to mine the ore block. */
    public enum OreTier {
        NONE, STONE, IRON, DIAMOND;

        /** The block tag naming the tool level this tier needs. */
        public String toolTag() {
            return switch (this) {
                case STONE -> "minecraft:needs_stone_tool";
                case IRON -> "minecraft:needs_iron_tool";
                case DIAMOND -> "minecraft:needs_diamond_tool";
                // NONE has no tool level of its own and falls back to the stone-tool tag. The
                // switch lists every tier without a default, so adding a tier will not compile
                // until it is given a tag here.
                case NONE -> "minecraft:needs_stone_tool";
            };
        }
    }

    /** Visual family used for the material's textures. */
    public enum Look {
        METALLIC("metal"), GEM("gem"), DULL("dull");

        public final String id;
        Look(String id) { this.id = id; }
    }

    public record MixIngredient(String ingredient, int count) {}

    /** Electrolysis or centrifuge input count and products. */
    public record Decomposition(boolean electrolysis, int inputCount, List<MixIngredient> products) {}

    /** What the ore block drops: item and count range. */
    public record OreDrop(String item, int min, int max) {}

    private final String id;
    private final String displayName;
    private final int color;
    private final Type type;
    private final Look look;
    private final OreTier oreTier;
    /** Declared in the builder; {@link #hosts()} unions these with the ore veins. */
    private final List<OreHost> explicitHosts;
    /**
     * Filled by hosts() on first use and cached. Whatever OreVein reports at that moment stays
     * fixed for the life of the material.
     */
    private List<OreHost> hosts;
    private final Map<Form, String> vanillaItems;
    private final Map<OreStone, String> vanillaOres;
    private final boolean requiresBlasting;
    private final String vanillaBlock;
    private final boolean storageBlock;
    private final String byproduct;
    private final String byproduct2;
    private final int blastHeat;
    private final List<MixIngredient> mix;
    private final int mixYield;
    private final String smeltsInto;
    private final Decomposition decomposition;
    private final OreDrop oreDrop;
    private final boolean cryogenic;

    private TechMaterial(Builder b) {
        id = b.id;
        displayName = Branding.clean(b.displayName);
        color = b.color;
        type = b.type;
        // When no look was set, it follows the type: GEM gives GEM, MINERAL gives DULL, anything
        // else gives METALLIC.
        look = b.look != null ? b.look : b.type == Type.GEM ? Look.GEM
                : b.type == Type.MINERAL ? Look.DULL : Look.METALLIC;
        oreTier = b.oreTier;
        // List.copyOf takes a snapshot, so later builder calls do not change the built list. A
        // null host makes the build throw.
        explicitHosts = List.copyOf(b.hosts);
        vanillaItems = b.vanillaItems;
        vanillaOres = b.vanillaOres;
        requiresBlasting = b.requiresBlasting;
        vanillaBlock = b.vanillaBlock;
        // Minerals never get a generated storage block, even when noStorageBlock() was not called.
        storageBlock = b.storageBlock && b.type != Type.MINERAL;
        byproduct = b.byproduct;
        // When no second byproduct was set, it repeats the first. Both are null when neither was
        // set.
        byproduct2 = b.byproduct2 != null ? b.byproduct2 : b.byproduct;
        blastHeat = b.blastHeat;
        mix = List.copyOf(b.mix);
        mixYield = b.mixYield;
        smeltsInto = b.smeltsInto;
        decomposition = b.decomposition;
        oreDrop = b.oreDrop;
        cryogenic = b.cryogenic;
    }

    /** Whether the material is cryogenic. */
    public boolean cryogenic() {
        return cryogenic;
    }

    public static Builder builder(String id, String displayName, int color) {
        return new Builder(id, displayName, color);
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public int color() {
        return color;
    }

    public Type type() {
        return type;
    }

    public Look look() {
        return look;
    }

    public OreTier oreTier() {
        return oreTier;
    }

    /** The first host; the main stone derives from it. */
    public OreHost host() {
        return hosts().get(0);
    }

    /** Declared hosts plus every host an ore vein places this material in; the Overworld when there are none. */
    public List<OreHost> hosts() {
        if (hosts == null) {
            // LinkedHashSet drops duplicates and keeps insertion order. Declared hosts come first,
            // then vein hosts in enum order, so host() returns the first declared host whenever
            // one was declared.
            Set<OreHost> all = new LinkedHashSet<>(explicitHosts);
            for (OreHost h : OreHost.values()) {
                if (OreVein.appearsIn(id, h)) {
                    all.add(h);
                }
            }
            // With no declared hosts and no veins, the Overworld is used, so host() and
            // mainStone() never see an empty list.
            if (all.isEmpty()) {
                all.add(OreHost.OVERWORLD);
            }
            hosts = List.copyOf(all);
        }
        return hosts;
    }

    public boolean hasOre() {
        return oreTier != OreTier.NONE;
    }

    /** Id of the byproduct material. */
    public String byproduct() {
        return byproduct;
    }

    /** Id of the second byproduct; the first byproduct when none was set. */
    public String byproduct2() {
        return byproduct2;
    }

    /** Blast furnace heat; 0 when a regular furnace suffices. */
    public int blastHeat() {
        return blastHeat;
    }

    public boolean requiresBlastFurnace() {
        return blastHeat > 0;
    }

    /** Keeps minerals that smelt into this metal out of the regular furnace. */
    public boolean requiresBlasting() {
        return requiresBlasting;
    }

    public List<MixIngredient> mix() {
        return mix;
    }

    public int mixYield() {
        return mixYield;
    }

    public String smeltsInto() {
        return smeltsInto;
    }

    public Decomposition decomposition() {
        return decomposition;
    }

    /** Gems that get no lens item. */
    public static final Set<String> OLDER_LENSES =
            Set.of("diamond", "ruby", "sapphire", "emerald", "green_sapphire");

    /** Polymers: no turbine blades, curved plates or long rods. */
    public boolean polymer() {
        return Set.of("polyethylene", "polyvinyl_chloride", "polytetrafluoroethylene",
                "epoxy", "silicone_rubber", "styrene_butadiene_rubber", "polystyrene",
                        "polybenzimidazole", "polyimide", "nylon", "polyphenylene_sulfide").contains(id);
    }

    /** Platinum-group ores. */
    public boolean platinumGroupOre() {
        return Set.of("platinum", "palladium", "cooperite", "iridium", "osmium").contains(id);
    }

    /** Gems that get the chipped through exquisite grades; coal and lignite are excluded. */
    public boolean crystal() {
        return type == Type.GEM && !id.equals("coal") && !id.equals("lignite");
    }

    /** Which metals get each of the rarer shapes. */
    private static final Map<Form, Set<String>> USED_SHAPES = Map.of(
            Form.SPRING,
                    Set.of("steel", "aluminium", "stainless_steel", "titanium", "tungstensteel", "beryllium_copper"),
            Form.DOUBLE_PLATE,
                    Set.of("steel", "titanium", "tungstensteel"),
            Form.DOUBLE_INGOT,
                    Set.of("steel", "titanium", "tungstensteel"),
            Form.FOIL,
                    Set.of("copper", "gold", "tin", "aluminium", "titanium", "tungsten",
                            "osmium", "naquadah", "superconductor", "voltarium", "stellarite",
                            "novium", "quasarium", "cosmolite", "electrum", "zinc", "tantalum",
                            "platinum", "polyvinyl_chloride", "polytetrafluoroethylene",
                            "mv_superconductor", "hv_superconductor", "ev_superconductor",
                            "iv_superconductor", "luv_superconductor", "zpm_superconductor",
                            "polyimide",                            "red_alloy"),
            Form.DENSE_PLATE,
                    Set.of("aluminium", "titanium", "tungstensteel", "iridium", "naquadah", "lead",
                            "superconductor", "grade_5_titanium", "magnalium"),
            Form.FINE_WIRE,
                    Set.of("copper", "gold", "tin", "aluminium", "tungsten", "osmium", "naquadah", "superconductor",
                            "voltarium", "stellarite", "novium", "quasarium", "cosmolite", "electrum", "platinum",
                            "mv_superconductor", "hv_superconductor", "ev_superconductor", "iv_superconductor",
                            "luv_superconductor", "zpm_superconductor",
                            "red_alloy"));

    /** Whether this material has the given form. */
    public boolean hasForm(Form form) {
        // The ore-processing forms are decided before the type switch, so any type, gems included,
        // has them exactly when it has an ore.
        if (form == Form.CRUSHED || form == Form.PURIFIED || form == Form.CENTRIFUGED
                || form == Form.IMPURE_DUST || form == Form.PURE_DUST) {
            return hasOre();
        }
        return switch (type) {
            case METAL -> switch (form) {
                // Only metals blasted above the hot-ingot heat come out hot.
                case HOT_INGOT -> blastHeat > HOT_INGOT_HEAT;
                // Only ores without a custom drop yield a raw piece.
                case RAW -> hasOre() && oreDrop == null;
                // Every form in this case must have an entry in USED_SHAPES. Otherwise get returns
                // null and contains throws.
                case SPRING, DOUBLE_PLATE, DOUBLE_INGOT, DENSE_PLATE, FOIL, FINE_WIRE -> USED_SHAPES.get(form).contains(id);
                case CURVED_PLATE, LONG_ROD -> !polymer();
                case TURBINE_BLADE -> !polymer();
                case GEM, GEM_CHIPPED, GEM_FLAWED, GEM_FLAWLESS, GEM_EXQUISITE, LENS -> false;
                default -> true;
            };
            case MINERAL -> switch (form) {
                case DUST, TINY_DUST, SMALL_DUST -> true;
                case RAW -> hasOre() && oreDrop == null;
                default -> false;
            };
            // Gems always have GEM and the three dust sizes. The graded gems exist only for
            // crystals, so coal and lignite stop at gem and dust. LENS additionally skips the
            // OLDER_LENSES ids.
            case GEM -> form == Form.GEM || form == Form.DUST || form == Form.TINY_DUST
                    || form == Form.SMALL_DUST
                    || (crystal() && (form == Form.GEM_CHIPPED || form == Form.GEM_FLAWED
                    || form == Form.GEM_FLAWLESS || form == Form.GEM_EXQUISITE
                    || (form == Form.LENS && !OLDER_LENSES.contains(id))));
        };
    }

    /** Pieces this mod generates itself; false covers both unused and vanilla-overridden. */
    public boolean generates(Form form) {
        return hasForm(form) && !vanillaItems.containsKey(form);
    }

    /** The item id for a form — vanilla itself when the form is overridden. */
    public String itemId(Form form) {
        // hasForm is not checked here. A form the material lacks still yields a mod-namespaced id.
        return vanillaItems.getOrDefault(form, MODID + ":" + form.id(this));
    }

    /** What the ore block drops; by default one raw piece, or one gem for gems. */
    public OreDrop oreDrop() {
        // The default drop matches hasForm: gems drop their GEM item, while metals and minerals
        // drop RAW, which exists exactly when no custom drop is set.
        return oreDrop != null ? oreDrop : new OreDrop(itemId(type == Type.GEM ? Form.GEM : Form.RAW), 1, 1);
    }

    /** What this material smelts into in a regular furnace; null when it needs the blast furnace or has nothing to smelt into. */
    public String smeltingResult() {
        return switch (type) {
            case METAL -> requiresBlastFurnace() ? null : itemId(Form.INGOT);
            // Minerals smelt to their metal's ingot, but only when that metal is regular-furnaceable.
            case MINERAL -> {
                if (smeltsInto == null) yield null;
                TechMaterial metal = Materials.byId(smeltsInto);
                yield metal.requiresBlastFurnace() || metal.requiresBlasting()
                        ? null : metal.itemId(Form.INGOT);
            }
            case GEM -> itemId(Form.GEM);
        };
    }

    public boolean occursIn(OreStone stone) {
        // A stone hosts the ore only when the material has an ore at all and the stone's host is
        // among hosts().
        return hasOre() && hosts().contains(stone.host);
    }

    public List<OreStone> oreStones() {
        List<OreStone> stones = new ArrayList<>();
        for (OreStone stone : OreStone.values()) {
            if (occursIn(stone)) {
                stones.add(stone);
            }
        }
        return stones;
    }

    /**
     * The main host's stone gets the plain {id}_ore ("cinnabar_ore"); every other stone is prefixed
     * ("end_galena_ore").
     */
    public String oreId(OreStone stone) {
        // Only the stone that matches the first host counts as main. A material whose first host
        // is MARS has STONE as its main stone, yet that ore is still prefixed with STONE's own id,
        // because neither ore id here is plain.
        boolean main = switch (stone) {
            case STONE -> host() == OreHost.OVERWORLD;
            case NETHERRACK -> host() == OreHost.NETHER;
            case END_STONE -> host() == OreHost.END;
            default -> false;        
        };
        if (main) {
            return id + "_ore";
        }
        String prefix = switch (stone) {
            case NETHERRACK -> "nether";
            case END_STONE -> "end";
            // Deepslate and every other stone without its own case are prefixed with that stone's
            // id.
            default -> stone.id;   
        };
        return prefix + "_" + id + "_ore";
    }

    /** The ore block for a stone: the vanilla override if any, else ours. */
    public String oreBlockId(OreStone stone) {
        String vanilla = vanillaOres.get(stone);
        return vanilla != null ? vanilla : MODID + ":" + oreId(stone);
    }

    public boolean generatesOre(OreStone stone) {
        return occursIn(stone) && !vanillaOres.containsKey(stone);
    }

    /** e.g. {@code small_cooperite_ore}: the small variant of the ore. */
    public String smallOreId(OreStone stone) {
        return "small_" + oreId(stone);
    }

    /** Whether the mod generates the ore in its main stone. */
    public boolean generatesOre() {
        // This checks only the main stone. Deepslate and other stones are asked through
        // generatesOre(stone).
        return hasOre() && generatesOre(mainStone());
    }

    /** The stone the ore sits in for its first host. */
    public OreStone mainStone() {
        // The Overworld, Nether and End have their own stones. Every other host maps to plain
        // stone.
        return switch (host()) {
            case OVERWORLD -> OreStone.STONE;
            case NETHER -> OreStone.NETHERRACK;
            case END -> OreStone.END_STONE;   
            // Every other host uses plain stone.      
            case MOON, MARS, ASTEROIDS, VENUS, MERCURY, IO, EUROPA, TITAN, PLUTO, CERES, GANYMEDE, CALLISTO, ENCELADUS, TRITON, ERIS -> OreStone.STONE;
        };
    }

    /** This metal generates a deepslate ore block too. */
    public boolean generatesDeepslateOre() {
        return generatesOre(OreStone.DEEPSLATE);
    }

    /** The ore id in the main stone. */
    public String oreId() {
        return oreId(mainStone());
    }

    /** The deepslate variant of the ore. */
    public String deepslateOreId() {
        return oreId(OreStone.DEEPSLATE);
    }

    /** The main ore's item — vanilla when the ore is vanilla. */
    public String oreItemId() {
        return oreBlockId(mainStone());
    }

    /** Whether the mod generates the storage block itself. */
    public boolean generatesStorageBlock() {
        // A vanilla block takes precedence, so the mod then generates nothing.
        return storageBlock && vanillaBlock == null;
    }

    /** Whether a storage block exists, generated or vanilla. */
    public boolean hasStorageBlock() {
        // A vanilla block counts as a storage block even for minerals or after noStorageBlock().
        return storageBlock || vanillaBlock != null;
    }

    public String storageBlockId() {
        // This is the mod's own id and ignores vanillaBlock. Use storageBlockItemId() for the
        // block that actually exists.
        return id + "_block";
    }

    public String storageBlockItemId() {
        return vanillaBlock != null ? vanillaBlock : MODID + ":" + storageBlockId();
    }

    /** The common c: tag for this form of the material. */
    public String tag(Form form) {
        // Example: the "plate" folder and "tin" give "c:plate/tin". The vanilla overrides do not
        // change it.
        return "c:" + form.tagFolder + "/" + id;
    }

    public static final class Builder {
        private final String id;
        private final String displayName;
        private final int color;
        private Type type = Type.METAL;
        private Look look;
        private OreTier oreTier = OreTier.NONE;
        private final List<OreHost> hosts = new ArrayList<>();
        private final Map<Form, String> vanillaItems = new EnumMap<>(Form.class);
        private final Map<OreStone, String> vanillaOres = new EnumMap<>(OreStone.class);
        private boolean requiresBlasting;
        private String vanillaBlock;
        private boolean storageBlock = true;
        private String byproduct;
        private String byproduct2;
        private int blastHeat;
        private final List<MixIngredient> mix = new ArrayList<>();
        private int mixYield;
        private String smeltsInto;
        private Decomposition decomposition;
        private OreDrop oreDrop;
        private boolean cryogenic;

        private Builder(String id, String displayName, int color) {
            this.id = id;
            this.displayName = displayName;
            this.color = color;
        }

        /** Declares hosts in addition to those the ore veins place the material in. */
        public Builder host(OreHost... h) {
            // This replaces any hosts from an earlier call rather than adding to them.
            hosts.clear();
            hosts.addAll(List.of(h));
            return this;
        }

        /** Gives the material an ore block with the minimum tier needed to break it. */
        public Builder ore(OreTier tier) {
            this.oreTier = tier;
            return this;
        }

        /** A mineral that smelts into the named metal's ingot. */
        public Builder mineral(String smeltsInto) {
            this.type = Type.MINERAL;
            this.smeltsInto = smeltsInto;
            return this;
        }

        public Builder gem() {
            this.type = Type.GEM;
            return this;
        }

        /** Overrides the texture family (default derives from type). */
        public Builder look(Look look) {
            this.look = look;
            return this;
        }

        /** Binds a form to a vanilla item: addressable by recipes, never generated. */
        public Builder vanilla(Form form, String itemId) {
            vanillaItems.put(form, itemId);
            return this;
        }

        /** Uses an existing block as the storage block. */
        public Builder vanillaBlock(String blockId) {
            this.vanillaBlock = blockId;
            return this;
        }

        /** The material gets no storage block. */
        public Builder noStorageBlock() {
            this.storageBlock = false;
            return this;
        }

        public Builder byproduct(String materialId) {
            this.byproduct = materialId;
            return this;
        }

        /** Second byproduct; defaults to the first. */
        public Builder byproduct2(String materialId) {
            this.byproduct2 = materialId;
            return this;
        }

        /** Marks the material as cryogenic. */
        public Builder cryogenic() {
            this.cryogenic = true;
            return this;
        }

        public Builder blastFurnace(int blastHeat) {
            this.blastHeat = blastHeat;
            return this;
        }

        /** Uses a vanilla ore for stone and its {@code deepslate_} variant for deepslate. */
        public Builder vanillaOre(String blockId) {
            // The deepslate id comes from splitting at the first colon: "minecraft:iron_ore"
            // becomes "minecraft:deepslate_iron_ore". The id must contain a namespace colon, or
            // parts[1] is out of bounds.
            vanillaOres.put(OreStone.STONE, blockId);
            String[] parts = blockId.split(":", 2);
            vanillaOres.put(OreStone.DEEPSLATE, parts[0] + ":deepslate_" + parts[1]);
            return this;
        }

        /** Overrides the ore block for one stone. */
        public Builder vanillaOre(OreStone stone, String blockId) {
            vanillaOres.put(stone, blockId);
            return this;
        }

        /** Minerals smelting into this metal need the blast furnace. */
        public Builder requiresBlasting() {
            this.requiresBlasting = true;
            return this;
        }

        /** Mixing recipe: yield and ingredients. */
        public Builder mix(int yieldPieces, MixIngredient... ingredients) {
            this.mixYield = yieldPieces;
            // Ingredients accumulate over repeated calls, while the yield is overwritten by the
            // last call.
            this.mix.addAll(List.of(ingredients));
            return this;
        }

        public Builder electrolyze(int inputPieces, String... products) {
            // Electrolysis and centrifuging share one slot, so whichever of the two is called last
            // wins.
            this.decomposition = new Decomposition(true, inputPieces, parse(products));
            return this;
        }

        public Builder centrifuge(int inputPieces, String... products) {
            this.decomposition = new Decomposition(false, inputPieces, parse(products));
            return this;
        }

        /** Overrides the ore block's drop. */
        public Builder drops(String item, int min, int max) {
            // The min and max counts are stored as given, without checking that min is at most
            // max.
            this.oreDrop = new OreDrop(item, min, max);
            return this;
        }

        /** Parses "ingredient:count" entries, splitting at the last colon. */
        private static List<MixIngredient> parse(String... products) {
            List<MixIngredient> out = new ArrayList<>();
            for (String p : products) {
                // The split is at the last colon so that a namespaced ingredient keeps its own
                // colon: "minecraft:sand:2" gives ingredient "minecraft:sand" and count 2. An
                // entry with no colon makes substring throw, and a non-numeric count makes
                // parseInt throw.
                int colon = p.lastIndexOf(':');
                out.add(new MixIngredient(p.substring(0, colon), Integer.parseInt(p.substring(colon + 1))));
            }
            return out;
        }

        public TechMaterial build() {
            return new TechMaterial(this);
        }
    }
}
