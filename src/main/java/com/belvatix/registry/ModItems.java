/*
 * Declares every item of the mod as a deferred entry on one register, either as a static field or
 * inside maps filled by static initializer blocks. Java runs these field initializers and static
 * blocks in source order on first use of the class, so the declaration order below is also the
 * order in which entries are added to the register. Most block items are derived from holders and
 * maps in ModBlocks, and reading those maps here initializes ModBlocks first, so its maps must
 * already hold their entries at that point. Several maps are declared near the top but filled only
 * in the final static block, which iterates the material list and the ModBlocks maps. The helpers
 * supply cooking-fuel properties, high-tier circuit ids, and a lookup that flags processing
 * machine items registered at a tier their kind is not offered at.
 */
package com.belvatix.registry;

import com.belvatix.cover.CoverItem;
import com.belvatix.cover.CoverType;
import com.belvatix.energy.CableType;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.ModFluids;
import com.belvatix.fluid.PipeType;
import com.belvatix.hazard.HazmatArmorItem;
import com.belvatix.item.BatteryItem;
import com.belvatix.item.BulkChestItem;
import com.belvatix.item.CraftingToolItem;
import com.belvatix.item.DataStickItem;
import com.belvatix.item.ElectricArmorItem;
import com.belvatix.item.ElectricToolItem;
import com.belvatix.item.GuideBookItem;
import com.belvatix.item.JetpackItem;
import com.belvatix.item.MiningLaserItem;
import com.belvatix.item.OilScannerItem;
import com.belvatix.item.OreScannerItem;
import com.belvatix.item.PollutionScannerItem;
import com.belvatix.item.ProgrammedCircuitItem;
import com.belvatix.item.TankItem;
import com.belvatix.item.TechToolItem;
import com.belvatix.item.TurbineRotorItem;
import com.belvatix.item.UpgradeItem;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.ElectricKind;
import com.belvatix.machine.MachineKind;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.machine.RotorMaterial;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.StoneType;
import com.belvatix.material.TechMaterial;
import com.belvatix.tool.ToolHead;
import com.belvatix.tool.ToolHeads;
import com.belvatix.tool.ToolKind;
import com.belvatix.tool.ToolPart;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.storage.loot.providers.number.floats.ContextFloatProviders;
import net.minecraft.world.level.storage.loot.providers.number.floats.ResolvableFloat;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Items.
 */
public final class ModItems {

    /**
     * Every item in this class registers through this one register under the "belvatix"
     * namespace. Nothing is built until the register is attached to the mod event bus and the item
     * registry event fires.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");

    /** The in-game guide book. */
    public static final DeferredItem<GuideBookItem> GUIDE_BOOK = ITEMS.registerItem(
            "guide_book", GuideBookItem::new);

    /**
     * Setting durability makes the hammer a damageable item, and vanilla
     * Item.Properties.durability also caps its stack size at one.
     */
    public static final DeferredItem<CraftingToolItem> FORGE_HAMMER = ITEMS.registerItem(
            "forge_hammer", CraftingToolItem::new, p -> p.durability(128));
    /**
     * The mortar gets half the hammer's 128 uses; both use CraftingToolItem, unlike the plain
     * durable items such as the screwdriver further down.
     */
    public static final DeferredItem<CraftingToolItem> MORTAR = ITEMS.registerItem(
            "mortar", CraftingToolItem::new, p -> p.durability(64));

    /** Every registered material form. */
    public static final Map<TechMaterial, Map<Form, DeferredItem<Item>>> MATERIAL_ITEMS =
            new LinkedHashMap<>();

    /** The item form of each material's stone-tier ore. */
    public static final Map<TechMaterial, DeferredItem<BlockItem>> ORE_ITEMS = new LinkedHashMap<>();

    /** The item form of each material's deepslate-tier ore. */
    public static final Map<TechMaterial, DeferredItem<BlockItem>> DEEPSLATE_ORE_ITEMS = new LinkedHashMap<>();

    /** Ore items per host stone, per {@link OreStone}. */
    public static final Map<OreStone, Map<TechMaterial, DeferredItem<BlockItem>>> ORE_BLOCK_ITEMS =
            new EnumMap<>(OreStone.class);

    /** The stone families' item forms. */
    public static final Map<StoneType, Map<StoneType.Variant, DeferredItem<BlockItem>>> STONES =
            new EnumMap<>(StoneType.class);

    /** The storage block of each material. */
    public static final Map<TechMaterial, DeferredItem<BlockItem>> STORAGE_BLOCK_ITEMS =
            new LinkedHashMap<>();

    /**
     * registerSimpleBlockItem takes its id from the block holder and uses default properties, so
     * the item id always matches the block id.
     */
    public static final DeferredItem<BlockItem> BRONZE_HULL =
            ITEMS.registerSimpleBlockItem(ModBlocks.BRONZE_HULL);
    /**
     * Registered right after the bronze hull. The steam machine map declared next is filled only
     * in the final static block.
     */
    public static final DeferredItem<BlockItem> SMALL_COAL_BOILER =
            ITEMS.registerSimpleBlockItem(ModBlocks.SMALL_COAL_BOILER);
    /** The steam processing machines' item forms, per {@link MachineKind}. */
    public static final Map<MachineKind, DeferredItem<BlockItem>> STEAM_MACHINES =
            new EnumMap<>(MachineKind.class);

    /**
     * Has the same 128 uses as the forge hammer and is built on the same CraftingToolItem type.
     */
    public static final DeferredItem<CraftingToolItem> WIRE_CUTTER = ITEMS.registerItem(
            "wire_cutter", CraftingToolItem::new, p -> p.durability(128));
    /**
     * A crafting part with default properties. The LV, MV, HV, EV and IV motors each have a field
     * of their own, while higher tiers come from the HIGH_MOTORS loop.
     */
    public static final DeferredItem<Item> LV_MOTOR = ITEMS.registerSimpleItem("lv_motor");
    public static final DeferredItem<Item> BASIC_CIRCUIT = ITEMS.registerSimpleItem("basic_circuit");
    /**
     * The LV machine hull's item form. Its id comes from the block holder.
     */
    public static final DeferredItem<BlockItem> LV_HULL = ITEMS.registerSimpleBlockItem(ModBlocks.LV_HULL);
    /**
     * The electric machine map declared next is filled later from ModBlocks.ELECTRIC_MACHINES,
     * keyed by tier and then kind.
     */
    public static final DeferredItem<BlockItem> STEAM_TURBINE =
            ITEMS.registerSimpleBlockItem(ModBlocks.STEAM_TURBINE);
    /** The electric machines' item forms, per tier then {@link ElectricKind}. */
    public static final Map<VoltageTier, Map<ElectricKind, DeferredItem<BlockItem>>> ELECTRIC_MACHINES =
            new EnumMap<>(VoltageTier.class);

    /**
     * The MV part set: motor, circuit, hull and transformer.
     */
    public static final DeferredItem<Item> MV_MOTOR = ITEMS.registerSimpleItem("mv_motor");
    public static final DeferredItem<Item> GOOD_CIRCUIT = ITEMS.registerSimpleItem("good_circuit");
    public static final DeferredItem<BlockItem> MV_HULL = ITEMS.registerSimpleBlockItem(ModBlocks.MV_HULL);
    public static final DeferredItem<BlockItem> MV_TRANSFORMER =
            ITEMS.registerSimpleBlockItem(ModBlocks.MV_TRANSFORMER);

    /**
     * The HV motor and circuit are declared here, but the HV hull and transformer appear much
     * further down. Registration order follows that layout.
     */
    public static final DeferredItem<Item> HV_MOTOR = ITEMS.registerSimpleItem("hv_motor");
    public static final DeferredItem<Item> ADVANCED_CIRCUIT = ITEMS.registerSimpleItem("advanced_circuit");

    /** Cover items, per {@link CoverType}. */
    public static final Map<CoverType, DeferredItem<CoverItem>> COVERS = new EnumMap<>(CoverType.class);

    /**
     * Each programmed circuit stack starts with CIRCUIT_CONFIG set to 1. The component type's
     * get() sits inside the properties lambda, so it runs when the item is built during
     * registration and not when this class loads.
     */
    public static final DeferredItem<ProgrammedCircuitItem> PROGRAMMED_CIRCUIT = ITEMS.registerItem(
            "programmed_circuit", ProgrammedCircuitItem::new,
            p -> p.component(ModDataComponents.CIRCUIT_CONFIG.get(), 1));
    /**
     * Built with default properties, because no properties operator is passed.
     */
    public static final DeferredItem<DataStickItem> DATA_STICK = ITEMS.registerItem(
            "data_stick", DataStickItem::new);

    /**
     * The cleanroom controller together with its wall blocks and ports, all registered as simple
     * block items.
     */
    public static final DeferredItem<BlockItem> CLEANROOM = ITEMS.registerSimpleBlockItem(ModBlocks.CLEANROOM);
    public static final DeferredItem<BlockItem> PLASCRETE = ITEMS.registerSimpleBlockItem(ModBlocks.PLASCRETE);
    public static final DeferredItem<BlockItem> ITEM_WALL_PORT = ITEMS.registerSimpleBlockItem(ModBlocks.ITEM_WALL_PORT);
    public static final DeferredItem<BlockItem> FLUID_WALL_PORT = ITEMS.registerSimpleBlockItem(ModBlocks.FLUID_WALL_PORT);
    public static final DeferredItem<BlockItem> DRAW_HATCH = ITEMS.registerSimpleBlockItem(ModBlocks.DRAW_HATCH);
    public static final DeferredItem<BlockItem> FILTER_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.FILTER_CASING);
    /**
     * The assembly line is listed with its casing and unit blocks, in the same order as the blocks
     * it mirrors.
     */
    public static final DeferredItem<BlockItem> ASSEMBLY_LINE = ITEMS.registerSimpleBlockItem(ModBlocks.ASSEMBLY_LINE);
    public static final DeferredItem<BlockItem> ASSEMBLY_LINE_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.ASSEMBLY_LINE_CASING);
    public static final DeferredItem<BlockItem> ASSEMBLY_LINE_UNIT = ITEMS.registerSimpleBlockItem(ModBlocks.ASSEMBLY_LINE_UNIT);

    /** Tools, per kind then head material. */
    public static final Map<ToolKind, Map<ToolHead, DeferredItem<TechToolItem>>> TOOLS = new EnumMap<>(ToolKind.class);
    static {
        // Registers one tool for each ToolKind and ToolHead pair, giving kinds × heads items.
        // head.itemId(kind) must yield a distinct id for every pair.
        for (ToolKind kind : ToolKind.values()) {
            // An EnumMap, so the heads of a kind iterate in enum declaration order whatever order
            // they were put in.
            Map<ToolHead, DeferredItem<TechToolItem>> byHead = new EnumMap<>(ToolHead.class);
            for (ToolHead head : ToolHead.values()) {
                // The loop variables are effectively final, so the factory lambda and the
                // properties lambda both capture this exact kind and head. Those lambdas run
                // later, when the register builds the item.
                byHead.put(head, ITEMS.registerItem(head.itemId(kind), p -> new TechToolItem(p, kind, head),
                        p -> TechToolItem.properties(p, kind, head)));
            }
            // Every ToolKind gets an entry, even one whose inner map would be empty.
            TOOLS.put(kind, byHead);
        }
    }

    /**
     * One upgrade item per UpgradeItem.Type, registered under the type's id field.
     */
    public static final Map<UpgradeItem.Type, DeferredItem<UpgradeItem>> UPGRADES = new EnumMap<>(UpgradeItem.Type.class);
    static {
        for (UpgradeItem.Type type : UpgradeItem.Type.values()) {
            // Upgrades stack to 16 instead of the default stack size.
            UPGRADES.put(type, ITEMS.registerItem(type.id, p -> new UpgradeItem(p, type), p -> p.stacksTo(16)));
        }
    }

    /**
     * The LV drill and the LV chainsaw share the same tier and numeric arguments (100,000 and 32).
     * The HV drill uses 16 times the first (1,600,000) and 4 times the second (128).
     * INCORRECT_FOR_IRON_TOOL makes the drill drop blocks the way an iron tool would.
     */
    public static final DeferredItem<ElectricToolItem> LV_DRILL = ITEMS.registerItem(
            "lv_drill", p -> new ElectricToolItem(p, VoltageTier.LV, 100_000, 32)
                    .headed(new ToolHeads.Spec(ToolPart.DRILL_HEAD, ToolHead.STEEL, 2, 12.0F)),
            p -> ElectricToolItem.mining(p, ModTags.MINEABLE_WITH_DRILL, BlockTags.INCORRECT_FOR_IRON_TOOL,
                    8.0F, 3.0F));
    /**
     * INCORRECT_FOR_NETHERITE_TOOL gives the HV drill the netherite harvest tier. Its last two
     * mining arguments are double the LV drill's (16.0 and 5.0 against 8.0 and 3.0).
     */
    public static final DeferredItem<ElectricToolItem> HV_DRILL = ITEMS.registerItem(
            "hv_drill", p -> new ElectricToolItem(p, VoltageTier.HV, 1_600_000, 128)
                    .headed(new ToolHeads.Spec(ToolPart.DRILL_HEAD, ToolHead.TITANIUM, 4, 22.0F)),
            p -> ElectricToolItem.mining(p, ModTags.MINEABLE_WITH_DRILL, BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
                    16.0F, 5.0F));
    /**
     * Uses the chainsaw head part and the chainsaw mineable tag, but keeps the LV drill's energy
     * figures and iron harvest tier.
     */
    public static final DeferredItem<ElectricToolItem> LV_CHAINSAW = ITEMS.registerItem(
            "lv_chainsaw", p -> new ElectricToolItem(p, VoltageTier.LV, 100_000, 32)
                    .headed(new ToolHeads.Spec(ToolPart.CHAINSAW_HEAD, ToolHead.STEEL, 2, 14.0F)),
            p -> ElectricToolItem.mining(p, ModTags.MINEABLE_WITH_CHAINSAW, BlockTags.INCORRECT_FOR_IRON_TOOL,
                    10.0F, 6.0F));
    /**
     * Registered with default properties. The laser's own behaviour lives in MiningLaserItem.
     */
    public static final DeferredItem<MiningLaserItem> MINING_LASER = ITEMS.registerItem(
            "mining_laser", MiningLaserItem::new);
    /**
     * JetpackItem::wearable works as the properties operator, so the properties it returns are the
     * ones the jetpack is built with.
     */
    public static final DeferredItem<JetpackItem> JETPACK = ITEMS.registerItem(
            "jetpack", JetpackItem::new, JetpackItem::wearable);

    /** Electric armor pieces, per suit then slot. */
    public static final Map<ElectricArmorItem.Suit, Map<ArmorType, DeferredItem<ElectricArmorItem>>> ELECTRIC_ARMOR =
            new EnumMap<>(ElectricArmorItem.Suit.class);
    static {
        // One suit of four pieces for each ElectricArmorItem.Suit, with ids from
        // ElectricArmorItem.itemId(suit, type).
        for (ElectricArmorItem.Suit suit : ElectricArmorItem.Suit.values()) {
            Map<ArmorType, DeferredItem<ElectricArmorItem>> pieces = new EnumMap<>(ArmorType.class);
            // The four player slots are listed by hand instead of using ArmorType.values(), which
            // also contains BODY. A BODY piece is therefore never registered.
            for (ArmorType type : List.of(ArmorType.HELMET, ArmorType.CHESTPLATE, ArmorType.LEGGINGS, ArmorType.BOOTS)) {
                // The suit and slot are passed to both the item constructor and the static armor
                // properties helper, so the item's fields and its equipment properties stay in
                // step.
                pieces.put(type, ITEMS.registerItem(ElectricArmorItem.itemId(suit, type),
                        p -> new ElectricArmorItem(p, suit, type), p -> ElectricArmorItem.armor(p, suit, type)));
            }
            // ELECTRIC_ARMOR is only read after this block has filled it.
            ELECTRIC_ARMOR.put(suit, pieces);
        }
    }

    /**
     * The hazmat set has just one suit, keyed by slot alone, and uses the same four-slot list as
     * the electric armor.
     */
    public static final Map<ArmorType, DeferredItem<HazmatArmorItem>> HAZMAT = new EnumMap<>(ArmorType.class);
    static {
        for (ArmorType type : List.of(ArmorType.HELMET, ArmorType.CHESTPLATE, ArmorType.LEGGINGS, ArmorType.BOOTS)) {
            // HazmatArmorItem.itemId(type) must differ for each slot, because the four ids share
            // one register.
            HAZMAT.put(type, ITEMS.registerItem(HazmatArmorItem.itemId(type), p -> new HazmatArmorItem(p, type),
                    p -> HazmatArmorItem.armor(p, type)));
        }
    }

    /**
     * The large combustion engine's controller and its casing.
     */
    public static final DeferredItem<BlockItem> LARGE_COMBUSTION_ENGINE = ITEMS.registerSimpleBlockItem(ModBlocks.LARGE_COMBUSTION_ENGINE);
    public static final DeferredItem<BlockItem> ENGINE_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.ENGINE_CASING);
    /**
     * The lapotronic storage controller and its substation casing.
     */
    public static final DeferredItem<BlockItem> LAPOTRONIC_STORAGE = ITEMS.registerSimpleBlockItem(ModBlocks.LAPOTRONIC_STORAGE);
    public static final DeferredItem<BlockItem> SUBSTATION_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.SUBSTATION_CASING);

    /**
     * SOLAR_PANELS and CAPACITORS receive whatever tiers ModBlocks holds when the static block
     * below runs, so a tier with no block has no item here.
     */
    public static final Map<VoltageTier, DeferredItem<BlockItem>> SOLAR_PANELS = new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredItem<BlockItem>> CAPACITORS = new EnumMap<>(VoltageTier.class);
    /** Turbine rotors, one per {@link RotorMaterial}. */
    public static final Map<RotorMaterial, DeferredItem<TurbineRotorItem>> ROTORS = new EnumMap<>(RotorMaterial.class);
    static {
        // Reading ModBlocks.SOLAR_PANELS makes ModBlocks finish its own static setup first if it
        // has not already run.
        ModBlocks.SOLAR_PANELS.forEach((tier, block) -> SOLAR_PANELS.put(tier, ITEMS.registerSimpleBlockItem(block)));
        ModBlocks.CAPACITORS.forEach((tier, block) -> CAPACITORS.put(tier, ITEMS.registerSimpleBlockItem(block)));
        // Each RotorMaterial gives one rotor, with its id taken from material.itemId().
        for (RotorMaterial material : RotorMaterial.values()) {
            ROTORS.put(material, ITEMS.registerItem(material.itemId(), p -> new TurbineRotorItem(p, material)));
        }
    }

    /**
     * Filled in the next static block, after ORE_SCANNER has been registered.
     */
    public static final Map<TechMaterial, DeferredItem<BlockItem>> ORE_SAMPLES = new LinkedHashMap<>();
    /**
     * Built with default properties. The samples map above is filled right after this.
     */
    public static final DeferredItem<OreScannerItem> ORE_SCANNER = ITEMS.registerItem(
            "ore_scanner", OreScannerItem::new);
    static {
        // Each ore sample block in ModBlocks gets a plain block item, keyed by the same material.
        ModBlocks.ORE_SAMPLES.forEach((material, block) -> ORE_SAMPLES.put(material,
                ITEMS.registerSimpleBlockItem(block)));
    }

    /**
     * Declared here but filled at the start of the EARLY_TOOLS static block, after the boilers,
     * coke oven items and creosote bucket.
     */
    public static final Map<MachineKind, DeferredItem<BlockItem>> HIGH_PRESSURE_STEAM_MACHINES =
            new EnumMap<>(MachineKind.class);
    /**
     * The high-pressure, lava and solar boilers are registered one after another as plain block
     * items.
     */
    public static final DeferredItem<BlockItem> HIGH_PRESSURE_COAL_BOILER = ITEMS.registerSimpleBlockItem(ModBlocks.HIGH_PRESSURE_COAL_BOILER);
    public static final DeferredItem<BlockItem> LAVA_BOILER = ITEMS.registerSimpleBlockItem(ModBlocks.LAVA_BOILER);
    public static final DeferredItem<BlockItem> SOLAR_BOILER = ITEMS.registerSimpleBlockItem(ModBlocks.SOLAR_BOILER);
    public static final DeferredItem<BlockItem> STEAM_ALLOY_SMELTER = ITEMS.registerSimpleBlockItem(ModBlocks.STEAM_ALLOY_SMELTER);
    public static final DeferredItem<BlockItem> HIGH_PRESSURE_STEAM_ALLOY_SMELTER = ITEMS.registerSimpleBlockItem(ModBlocks.HIGH_PRESSURE_STEAM_ALLOY_SMELTER);
    /**
     * Blocks for the coke oven and the primitive blast furnace, with their brick casings.
     */
    public static final DeferredItem<BlockItem> COKE_OVEN = ITEMS.registerSimpleBlockItem(ModBlocks.COKE_OVEN);
    public static final DeferredItem<BlockItem> PRIMITIVE_BLAST_FURNACE = ITEMS.registerSimpleBlockItem(ModBlocks.PRIMITIVE_BLAST_FURNACE);
    public static final DeferredItem<BlockItem> COKE_OVEN_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.COKE_OVEN_BRICKS);
    public static final DeferredItem<BlockItem> FIREBRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.FIREBRICKS);
    /** A block of coal coke; burns as furnace fuel. */
    public static final DeferredItem<BlockItem> COAL_COKE_BLOCK = ITEMS.registerItem(
            "coal_coke_block", p -> new BlockItem(ModBlocks.COAL_COKE_BLOCK.get(), p),
            p -> fuel(p.useBlockDescriptionPrefix(), 32_000));
    /**
     * From here down to the steam oven, more plain block items for early-game blocks.
     */
    public static final DeferredItem<BlockItem> TREATED_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.TREATED_PLANKS);
    public static final DeferredItem<BlockItem> PRIMITIVE_PUMP = ITEMS.registerSimpleBlockItem(ModBlocks.PRIMITIVE_PUMP);
    public static final DeferredItem<BlockItem> BRITTLE_CHARCOAL = ITEMS.registerSimpleBlockItem(ModBlocks.BRITTLE_CHARCOAL);
    public static final DeferredItem<BlockItem> CHARCOAL_PILE_IGNITER = ITEMS.registerSimpleBlockItem(ModBlocks.CHARCOAL_PILE_IGNITER);
    public static final DeferredItem<BlockItem> STEAM_GRINDER = ITEMS.registerSimpleBlockItem(ModBlocks.STEAM_GRINDER);
    public static final DeferredItem<BlockItem> STEAM_OVEN = ITEMS.registerSimpleBlockItem(ModBlocks.STEAM_OVEN);
    /**
     * Coal coke burns for 3,200 ticks, which is 160 seconds at 20 ticks per second. That is a
     * tenth of the coke block's 32,000 ticks.
     */
    public static final DeferredItem<Item> COAL_COKE = ITEMS.registerItem(
            "coal_coke", Item::new, p -> fuel(p, 3_200));
    /**
     * The unfired brick, the fired brick, the fire clay and the firebrick are plain materials with
     * default properties.
     */
    public static final DeferredItem<Item> UNFIRED_COKE_OVEN_BRICK = ITEMS.registerSimpleItem("unfired_coke_oven_brick");
    public static final DeferredItem<Item> COKE_OVEN_BRICK = ITEMS.registerSimpleItem("coke_oven_brick");
    public static final DeferredItem<Item> FIRE_CLAY = ITEMS.registerSimpleItem("fire_clay");
    public static final DeferredItem<Item> FIREBRICK = ITEMS.registerSimpleItem("firebrick");
    /**
     * Plain items with default properties.
     */
    public static final DeferredItem<Item> ASH = ITEMS.registerSimpleItem("ash");
    public static final DeferredItem<Item> DARK_ASH = ITEMS.registerSimpleItem("dark_ash");
    /** A bucket of creosote — a fuel that leaves its bucket behind. */
    public static final DeferredItem<Item> CREOSOTE_BUCKET = ITEMS.registerItem(
            "creosote_bucket", Item::new, p -> fuel(p.stacksTo(1).craftRemainder(Items.BUCKET), 6_400));

    /** Tiered early tools: {@code flint_pickaxe}, {@code bronze_sword}, … */
    public static final Map<String, DeferredItem<Item>> EARLY_TOOLS = new LinkedHashMap<>();
    static {
        // Fills the high-pressure steam machine map declared earlier. It runs before the early
        // tools are built because it comes first in this block.
        ModBlocks.HIGH_PRESSURE_STEAM_MACHINES.forEach((kind, block) -> HIGH_PRESSURE_STEAM_MACHINES.put(kind,
                ITEMS.registerSimpleBlockItem(block)));
        // The vanilla ToolMaterial fields in order are: blocks it cannot harvest, durability,
        // mining speed, attack damage bonus, enchantability and repair tag. Flint therefore has 96
        // uses, speed 3.5 and a 0.5 damage bonus, harvests like stone, and is repaired with the
        // stone tool materials tag.
        ToolMaterial FLINT = new ToolMaterial(BlockTags.INCORRECT_FOR_STONE_TOOL,
                96, 3.5F, 0.5F, 5, ItemTags.STONE_TOOL_MATERIALS);
        // Bronze has 350 uses, speed 6.5, a 2.0 damage bonus and enchantability 14. It harvests
        // like iron and is repaired with any item in the c:ingots/bronze tag.
        ToolMaterial BRONZE = new ToolMaterial(BlockTags.INCORRECT_FOR_IRON_TOOL,
                350, 6.5F, 2.0F, 14, TagKey.create(Registries.ITEM, Identifier.parse("c:ingots/bronze")));
        // List.of keeps flint ahead of bronze, so the registration order is all five flint tools
        // and then all five bronze tools. That makes ten items.
        for (var tier : List.of(Map.entry("flint", FLINT), Map.entry("bronze", BRONZE))) {
            // The same string serves as the registry id prefix and as the EARLY_TOOLS key prefix,
            // so a key such as "bronze_axe" matches its item id exactly.
            String id = tier.getKey();
            ToolMaterial m = tier.getValue();
            // The two floats are the attack damage and attack speed values given to the vanilla
            // pickaxe helper. The other four tool types pass their own pairs.
            EARLY_TOOLS.put(id + "_pickaxe", ITEMS.registerItem(id + "_pickaxe", Item::new,
                    p -> p.pickaxe(m, 1.0F, -2.8F)));
            // The axe uses the highest damage value of the five, 6.0, and the slowest speed, -3.1.
            EARLY_TOOLS.put(id + "_axe", ITEMS.registerItem(id + "_axe", Item::new,
                    p -> p.axe(m, 6.0F, -3.1F)));
            // The shovel has 1.5 damage and -3.0 speed.
            EARLY_TOOLS.put(id + "_shovel", ITEMS.registerItem(id + "_shovel", Item::new,
                    p -> p.shovel(m, 1.5F, -3.0F)));
            // The sword has 3.0 damage and the fastest speed of the five, -2.4.
            EARLY_TOOLS.put(id + "_sword", ITEMS.registerItem(id + "_sword", Item::new,
                    p -> p.sword(m, 3.0F, -2.4F)));
            // The hoe's damage value of -1.0 is the only negative one of the five.
            EARLY_TOOLS.put(id + "_hoe", ITEMS.registerItem(id + "_hoe", Item::new,
                    p -> p.hoe(m, -1.0F, -2.0F)));
        }
    }

    /**
     * Plain Item with durability, so unlike the CraftingToolItem tools it adds no behaviour of its
     * own.
     */
    public static final DeferredItem<Item> SCREWDRIVER = ITEMS.registerItem(
            "screwdriver", Item::new, p -> p.durability(256));
    /**
     * The crowbar has the same 256 uses as the screwdriver.
     */
    public static final DeferredItem<Item> CROWBAR = ITEMS.registerItem(
            "crowbar", Item::new, p -> p.durability(256));

    /**
     * The treetap wears out after 64 uses.
     */
    public static final DeferredItem<Item> TREETAP = ITEMS.registerItem(
            "treetap", Item::new, p -> p.durability(64));
    /**
     * Sticky resin and rubber sheet are registered here as plain items.
     */
    public static final DeferredItem<Item> STICKY_RESIN = ITEMS.registerSimpleItem("sticky_resin");
    public static final DeferredItem<Item> RUBBER_SHEET = ITEMS.registerSimpleItem("rubber_sheet");

    /**
     * The plastic plate and plastic circuit board are plain items with default properties.
     */
    public static final DeferredItem<Item> PLASTIC_PLATE = ITEMS.registerSimpleItem("plastic_plate");
    public static final DeferredItem<Item> PLASTIC_CIRCUIT_BOARD = ITEMS.registerSimpleItem("plastic_circuit_board");

    /**
     * Item forms of the rubber tree's log, leaves and sapling.
     */
    public static final DeferredItem<BlockItem> RUBBER_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.RUBBER_LOG);
    public static final DeferredItem<BlockItem> RUBBER_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.RUBBER_LEAVES);
    public static final DeferredItem<BlockItem> RUBBER_SAPLING = ITEMS.registerSimpleBlockItem(ModBlocks.RUBBER_SAPLING);

    /**
     * The resistor and the circuit board are plain items.
     */
    public static final DeferredItem<Item> RESISTOR = ITEMS.registerSimpleItem("resistor");
    public static final DeferredItem<Item> CIRCUIT_BOARD = ITEMS.registerSimpleItem("circuit_board");

    /**
     * Sulfur dust and coal dust have fields of their own here, separate from MATERIAL_ITEMS.
     */
    public static final DeferredItem<Item> SULFUR_DUST = ITEMS.registerSimpleItem("sulfur_dust");
    public static final DeferredItem<Item> COAL_DUST = ITEMS.registerSimpleItem("coal_dust");

    /** Fluid tanks that keep their contents as items. */
    public static final DeferredItem<TankItem> STEEL_TANK = ITEMS.registerItem(
            "steel_tank", p -> new TankItem(ModBlocks.STEEL_TANK.get(), p),
            p -> p.useBlockDescriptionPrefix());
    /**
     * The block's get() is called inside the factory lambda, so it runs only when the item is
     * built, not at class load. useBlockDescriptionPrefix makes the item use the block's
     * translation key.
     */
    public static final DeferredItem<TankItem> SUPER_TANK = ITEMS.registerItem(
            "super_tank", p -> new TankItem(ModBlocks.SUPER_TANK.get(), p),
            p -> p.useBlockDescriptionPrefix());
    /**
     * The third tank follows the same pattern as the steel tank and the super tank.
     */
    public static final DeferredItem<TankItem> QUANTUM_TANK = ITEMS.registerItem(
            "quantum_tank", p -> new TankItem(ModBlocks.QUANTUM_TANK.get(), p),
            p -> p.useBlockDescriptionPrefix());

    /** Bulk item storage chests. */
    public static final DeferredItem<BulkChestItem> SUPER_CHEST = ITEMS.registerItem(
            "super_chest", p -> new BulkChestItem(ModBlocks.SUPER_CHEST.get(), p),
            p -> p.useBlockDescriptionPrefix());
    /**
     * Like the super chest, this wraps the block through BulkChestItem. Its get() is also kept
     * inside the factory lambda.
     */
    public static final DeferredItem<BulkChestItem> QUANTUM_CHEST = ITEMS.registerItem(
            "quantum_chest", p -> new BulkChestItem(ModBlocks.QUANTUM_CHEST.get(), p),
            p -> p.useBlockDescriptionPrefix());

    /**
     * The HV hull and transformer, kept apart from the HV motor and circuit declared earlier.
     */
    public static final DeferredItem<BlockItem> HV_HULL = ITEMS.registerSimpleBlockItem(ModBlocks.HV_HULL);
    public static final DeferredItem<BlockItem> HV_TRANSFORMER =
            ITEMS.registerSimpleBlockItem(ModBlocks.HV_TRANSFORMER);

    /**
     * The EV part set, followed by its battery.
     */
    public static final DeferredItem<Item> EV_MOTOR = ITEMS.registerSimpleItem("ev_motor");
    public static final DeferredItem<Item> ELITE_CIRCUIT = ITEMS.registerSimpleItem("elite_circuit");
    public static final DeferredItem<BlockItem> EV_HULL = ITEMS.registerSimpleBlockItem(ModBlocks.EV_HULL);
    public static final DeferredItem<BlockItem> EV_TRANSFORMER =
            ITEMS.registerSimpleBlockItem(ModBlocks.EV_TRANSFORMER);
    /**
     * Battery capacity grows four times per tier: LV 100,000 × 4 = MV 400,000 × 4 = HV 1,600,000 ×
     * 4 = EV 6,400,000 × 4 = IV 25,600,000. The fields are declared out of tier order, and
     * registration follows declaration order.
     */
    public static final DeferredItem<BatteryItem> EV_BATTERY = ITEMS.registerItem(
            "ev_battery", p -> new BatteryItem(p, VoltageTier.EV, 6_400_000L));

    /**
     * A quarter of the EV battery's capacity.
     */
    public static final DeferredItem<BatteryItem> HV_BATTERY = ITEMS.registerItem(
            "hv_battery", p -> new BatteryItem(p, VoltageTier.HV, 1_600_000L));
    /** The combustion generators' item forms, per tier. */
    public static final Map<VoltageTier, DeferredItem<BlockItem>> COMBUSTION_GENERATORS =
            new EnumMap<>(VoltageTier.class);

    /**
     * The base of the ×4 battery progression.
     */
    public static final DeferredItem<BatteryItem> LV_BATTERY = ITEMS.registerItem(
            "lv_battery", p -> new BatteryItem(p, VoltageTier.LV, 100_000L));
    /**
     * Four times the LV battery's 100,000.
     */
    public static final DeferredItem<BatteryItem> MV_BATTERY = ITEMS.registerItem(
            "mv_battery", p -> new BatteryItem(p, VoltageTier.MV, 400_000L));
    /** The battery buffers' item forms, per tier. */
    public static final Map<VoltageTier, DeferredItem<BlockItem>> BATTERY_BUFFERS =
            new EnumMap<>(VoltageTier.class);
    /** The processing machines' item forms, per tier then {@link ProcessingMachineKind}. */
    public static final Map<VoltageTier, Map<ProcessingMachineKind, DeferredItem<BlockItem>>>
            PROCESSING_MACHINES = new EnumMap<>(VoltageTier.class);

    /** Multiblock hatches and ports' item forms, by block id. */
    public static final Map<String, DeferredItem<BlockItem>> HATCHES = new LinkedHashMap<>();

    /**
     * The electric blast furnace controller, followed by its casing and coil blocks.
     */
    public static final DeferredItem<BlockItem> BLAST_FURNACE =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLAST_FURNACE);

    /**
     * The heat-proof casing used with the blast furnace.
     */
    public static final DeferredItem<BlockItem> HEAT_PROOF_CASING =
            ITEMS.registerSimpleBlockItem(ModBlocks.HEAT_PROOF_CASING);
    /**
     * The coil blocks are registered one field at a time, in this order: heating, Kanthal,
     * Nichrome, then Tungstensteel and Naquadah after the IV motor.
     */
    public static final DeferredItem<BlockItem> HEATING_COIL =
            ITEMS.registerSimpleBlockItem(ModBlocks.HEATING_COIL);
    public static final DeferredItem<BlockItem> KANTHAL_COIL =
            ITEMS.registerSimpleBlockItem(ModBlocks.KANTHAL_COIL);
    public static final DeferredItem<BlockItem> NICHROME_COIL =
            ITEMS.registerSimpleBlockItem(ModBlocks.NICHROME_COIL);

    /**
     * The IV motor has its own field. The HIGH_MOTORS loop covers only the tiers in
     * ElectricBalance.HIGH_TIERS.
     */
    public static final DeferredItem<Item> IV_MOTOR = ITEMS.registerSimpleItem("iv_motor");
    public static final DeferredItem<BlockItem> TUNGSTENSTEEL_COIL =
            ITEMS.registerSimpleBlockItem(ModBlocks.TUNGSTENSTEEL_COIL);
    public static final DeferredItem<BlockItem> NAQUADAH_COIL =
            ITEMS.registerSimpleBlockItem(ModBlocks.NAQUADAH_COIL);

    /** Parts for the tiers in {@link ElectricBalance#HIGH_TIERS}. */
    public static final Map<VoltageTier, DeferredItem<Item>> HIGH_MOTORS = new EnumMap<>(VoltageTier.class);
    /**
     * The five high-tier maps are filled together by the loop below, so any tier present in one
     * map is present in all five.
     */
    public static final Map<VoltageTier, DeferredItem<Item>> HIGH_CIRCUITS = new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredItem<BlockItem>> HIGH_HULLS = new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredItem<BlockItem>> HIGH_TRANSFORMERS = new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredItem<BatteryItem>> HIGH_BATTERIES = new EnumMap<>(VoltageTier.class);
    static {
        // Visits the tiers in the order ElectricBalance.HIGH_TIERS gives them and registers the
        // five parts of one tier before moving to the next.
        for (VoltageTier tier : ElectricBalance.HIGH_TIERS) {
            // Locale.ROOT makes the lower-casing independent of the JVM's default locale. LuV
            // becomes "luv", giving ids such as "luv_motor" and "luv_battery".
            String slug = tier.name().toLowerCase(Locale.ROOT);
            HIGH_MOTORS.put(tier, ITEMS.registerSimpleItem(slug + "_motor"));
            // The circuit id comes from circuitId rather than the slug, so it does not start with
            // the tier name.
            HIGH_CIRCUITS.put(tier, ITEMS.registerSimpleItem(circuitId(tier)));
            // ModBlocks.HIGH_HULLS and HIGH_TRANSFORMERS need an entry for every tier in
            // HIGH_TIERS, because the loop looks each tier up directly.
            HIGH_HULLS.put(tier, ITEMS.registerSimpleBlockItem(ModBlocks.HIGH_HULLS.get(tier)));
            HIGH_TRANSFORMERS.put(tier, ITEMS.registerSimpleBlockItem(ModBlocks.HIGH_TRANSFORMERS.get(tier)));
            // Capacity comes from ElectricBalance.batteryCapacity(tier) and is not written out in
            // this class.
            HIGH_BATTERIES.put(tier, ITEMS.registerItem(slug + "_battery",
                    p -> new BatteryItem(p, tier, ElectricBalance.batteryCapacity(tier))));
        }
    }

    /**
     * Maps a tier to its circuit item id. Only LuV and ZPM have names of their own. Every other
     * tier, including low ones such as LV, falls to the default branch. For example, ZPM gives
     * "superconductor_circuit" and UV gives "infinite_circuit".
     */
    public static String circuitId(VoltageTier tier) {
        return switch (tier) {
            case LuV -> "ultimate_circuit";
            case ZPM -> "superconductor_circuit";
            default -> "infinite_circuit";
        };
    }

    /**
     * The master circuit and the IV hull, transformer and battery have fields of their own here.
     */
    public static final DeferredItem<Item> MASTER_CIRCUIT = ITEMS.registerSimpleItem("master_circuit");
    public static final DeferredItem<BlockItem> IV_HULL = ITEMS.registerSimpleBlockItem(ModBlocks.IV_HULL);
    public static final DeferredItem<BlockItem> IV_TRANSFORMER = ITEMS.registerSimpleBlockItem(ModBlocks.IV_TRANSFORMER);
    /**
     * 25,600,000 is four times the EV battery's capacity.
     */
    public static final DeferredItem<BatteryItem> IV_BATTERY = ITEMS.registerItem(
            "iv_battery", p -> new BatteryItem(p, VoltageTier.IV, 25_600_000L));

    /**
     * The first fusion reactor with its casing and coil.
     */
    public static final DeferredItem<BlockItem> FUSION_REACTOR = ITEMS.registerSimpleBlockItem(ModBlocks.FUSION_REACTOR);
    public static final DeferredItem<BlockItem> FUSION_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.FUSION_CASING);
    public static final DeferredItem<BlockItem> FUSION_COIL = ITEMS.registerSimpleBlockItem(ModBlocks.FUSION_COIL);

    /**
     * The MK2 and MK3 reactors with their casings and advanced coil, then the plasma turbine and
     * two more multiblock controllers.
     */
    public static final DeferredItem<BlockItem> FUSION_REACTOR_MK2 = ITEMS.registerSimpleBlockItem(ModBlocks.FUSION_REACTOR_MK2);
    public static final DeferredItem<BlockItem> FUSION_REACTOR_MK3 = ITEMS.registerSimpleBlockItem(ModBlocks.FUSION_REACTOR_MK3);
    public static final DeferredItem<BlockItem> FUSION_CASING_MK2 = ITEMS.registerSimpleBlockItem(ModBlocks.FUSION_CASING_MK2);
    public static final DeferredItem<BlockItem> FUSION_CASING_MK3 = ITEMS.registerSimpleBlockItem(ModBlocks.FUSION_CASING_MK3);
    public static final DeferredItem<BlockItem> ADVANCED_FUSION_COIL = ITEMS.registerSimpleBlockItem(ModBlocks.ADVANCED_FUSION_COIL);
    public static final DeferredItem<BlockItem> LARGE_PLASMA_TURBINE = ITEMS.registerSimpleBlockItem(ModBlocks.LARGE_PLASMA_TURBINE);
    public static final DeferredItem<BlockItem> PLASMA_TURBINE_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.PLASMA_TURBINE_CASING);
    public static final DeferredItem<BlockItem> IMPLOSION_COMPRESSOR = ITEMS.registerSimpleBlockItem(ModBlocks.IMPLOSION_COMPRESSOR);
    public static final DeferredItem<BlockItem> VACUUM_FREEZER = ITEMS.registerSimpleBlockItem(ModBlocks.VACUUM_FREEZER);

    /**
     * Large boiler and turbine controllers. Their casings are registered further down.
     */
    public static final DeferredItem<BlockItem> LARGE_BOILER = ITEMS.registerSimpleBlockItem(ModBlocks.LARGE_BOILER);
    public static final DeferredItem<BlockItem> LARGE_STEAM_TURBINE = ITEMS.registerSimpleBlockItem(ModBlocks.LARGE_STEAM_TURBINE);
    public static final DeferredItem<BlockItem> LARGE_GAS_TURBINE = ITEMS.registerSimpleBlockItem(ModBlocks.LARGE_GAS_TURBINE);

    /**
     * The oil drilling rig and distillation tower with their frame and casing blocks.
     */
    public static final DeferredItem<BlockItem> OIL_DRILLING_RIG = ITEMS.registerSimpleBlockItem(ModBlocks.OIL_DRILLING_RIG);
    public static final DeferredItem<BlockItem> DISTILLATION_TOWER = ITEMS.registerSimpleBlockItem(ModBlocks.DISTILLATION_TOWER);
    public static final DeferredItem<BlockItem> STEEL_FRAME = ITEMS.registerSimpleBlockItem(ModBlocks.STEEL_FRAME);
    public static final DeferredItem<BlockItem> DISTILLATION_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.DISTILLATION_CASING);
    /** Crude oil in a bucket. */
    public static final DeferredItem<BucketItem> OIL_BUCKET = ITEMS.registerItem(
            "oil_bucket", p -> new BucketItem(ModFluids.OIL.get(), p),
            p -> p.craftRemainder(Items.BUCKET).stacksTo(1));
    /**
     * Limited to a stack of one.
     */
    public static final DeferredItem<OilScannerItem> OIL_SCANNER =
            ITEMS.registerItem("oil_scanner", OilScannerItem::new, p -> p.stacksTo(1));

    /**
     * Casings for the large boilers, turbines and other multiblocks.
     */
    public static final DeferredItem<BlockItem> SOLID_STEEL_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.SOLID_STEEL_CASING);
    public static final DeferredItem<BlockItem> FROST_PROOF_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.FROST_PROOF_CASING);
    public static final DeferredItem<BlockItem> FIREBOX_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.FIREBOX_CASING);
    public static final DeferredItem<BlockItem> BRONZE_BRICK_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.BRONZE_BRICK_CASING);
    public static final DeferredItem<BlockItem> STEEL_PIPE_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.STEEL_PIPE_CASING);
    public static final DeferredItem<BlockItem> TURBINE_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.TURBINE_CASING);
    public static final DeferredItem<BlockItem> GAS_TURBINE_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.GAS_TURBINE_CASING);
    public static final DeferredItem<BlockItem> GEARBOX_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.GEARBOX_CASING);

    /** Cable item forms, per {@link CableType}. */
    public static final Map<CableType, DeferredItem<BlockItem>> CABLES = new EnumMap<>(CableType.class);
    /** Fluid pipe item forms, per {@link PipeType}. */
    public static final Map<PipeType, DeferredItem<BlockItem>> PIPES = new EnumMap<>(PipeType.class);
    /**
     * The item pipe's single block item. Fluid pipes and cables are filled per type in the final
     * static block.
     */
    public static final DeferredItem<BlockItem> ITEM_PIPE = ITEMS.registerSimpleBlockItem(ModBlocks.ITEM_PIPE);
    /**
     * From the electric pump to the air scrubber, more plain block items.
     */
    public static final DeferredItem<BlockItem> ELECTRIC_PUMP = ITEMS.registerSimpleBlockItem(ModBlocks.ELECTRIC_PUMP);
    public static final DeferredItem<BlockItem> LARGE_CHEMICAL_REACTOR = ITEMS.registerSimpleBlockItem(ModBlocks.LARGE_CHEMICAL_REACTOR);
    public static final DeferredItem<BlockItem> INERT_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.INERT_CASING);
    public static final DeferredItem<BlockItem> PYROLYSE_OVEN = ITEMS.registerSimpleBlockItem(ModBlocks.PYROLYSE_OVEN);
    public static final DeferredItem<BlockItem> PROCESSING_ARRAY = ITEMS.registerSimpleBlockItem(ModBlocks.PROCESSING_ARRAY);
    public static final DeferredItem<BlockItem> ROBUST_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.ROBUST_CASING);
    public static final DeferredItem<BlockItem> MULTI_SMELTER = ITEMS.registerSimpleBlockItem(ModBlocks.MULTI_SMELTER);
    public static final DeferredItem<BlockItem> AIR_SCRUBBER = ITEMS.registerSimpleBlockItem(ModBlocks.AIR_SCRUBBER);
    /**
     * The pollution scanner stacks to one, like the oil scanner.
     */
    public static final DeferredItem<PollutionScannerItem> POLLUTION_SCANNER =
            ITEMS.registerItem("pollution_scanner", PollutionScannerItem::new, p -> p.stacksTo(1));

    // item forms for the material parts and the blocks registered in ModBlocks' maps
    static {
        // Runs last, so every earlier field is already registered. MATERIAL_ITEMS follows
        // Materials.ALL's order because it is a LinkedHashMap.
        for (TechMaterial material : Materials.ALL) {
            // The forms of each material iterate in Form enum order.
            Map<Form, DeferredItem<Item>> forms = new EnumMap<>(Form.class);
            for (Form form : Form.values()) {
                // Only forms the material generates are registered. A material that generates none
                // still gets an empty map.
                if (material.generates(form)) {
                    // form.id(material) must give a distinct id for each pair, because every pair
                    // goes into the same register.
                    forms.put(form, ITEMS.registerSimpleItem(form.id(material)));
                }
            }
            // Every material in Materials.ALL gets an entry here, even when its map is empty.
            MATERIAL_ITEMS.put(material, forms);
        }
        // Each ore block in every host stone gets one block item. The inner maps are
        // LinkedHashMaps made on a stone's first ore, so a stone with no ores has no entry.
        ModBlocks.ORE_BLOCKS.forEach((stone, ores) -> ores.forEach((material, block) -> {
            DeferredItem<BlockItem> item = ITEMS.registerSimpleBlockItem(block);
            ORE_BLOCK_ITEMS.computeIfAbsent(stone, s -> new LinkedHashMap<>()).put(material, item);
            // Reference equality finds which stone-hosted block is the very one ModBlocks also
            // stores as the stone-tier ore. A material missing from ORES never matches here.
            if (ModBlocks.ORES.get(material) == block) {
                ORE_ITEMS.put(material, item);
            }
            // The same identity test fills the deepslate map, so one item can appear in
            // ORE_BLOCK_ITEMS and also in one of the two per-tier maps.
            if (ModBlocks.DEEPSLATE_ORES.get(material) == block) {
                DEEPSLATE_ORE_ITEMS.put(material, item);
            }
        }));
        // Mirrors ModBlocks.STONES variant for variant. The inner EnumMap follows
        // StoneType.Variant order.
        ModBlocks.STONES.forEach((type, variants) -> {
            Map<StoneType.Variant, DeferredItem<BlockItem>> items = new EnumMap<>(StoneType.Variant.class);
            variants.forEach((variant, block) -> items.put(variant, ITEMS.registerSimpleBlockItem(block)));
            STONES.put(type, items);
        });
        // Storage block items follow ModBlocks.STORAGE_BLOCKS' iteration order, since the target
        // is a LinkedHashMap.
        ModBlocks.STORAGE_BLOCKS.forEach((material, block) -> STORAGE_BLOCK_ITEMS.put(material,
                ITEMS.registerSimpleBlockItem(block)));
        // Fills the steam machine map declared near the top.
        ModBlocks.STEAM_MACHINES.forEach((kind, block) -> STEAM_MACHINES.put(kind,
                ITEMS.registerSimpleBlockItem(block)));
        // Each tier gets its own kind map built from ModBlocks' inner map.
        ModBlocks.ELECTRIC_MACHINES.forEach((tier, machines) -> {
            Map<ElectricKind, DeferredItem<BlockItem>> items = new EnumMap<>(ElectricKind.class);
            machines.forEach((kind, block) -> items.put(kind, ITEMS.registerSimpleBlockItem(block)));
            ELECTRIC_MACHINES.put(tier, items);
        });
        // legacyOnly reads PROCESSING_MACHINES, so that method only sees the entries added here.
        ModBlocks.PROCESSING_MACHINES.forEach((tier, machines) -> {
            Map<ProcessingMachineKind, DeferredItem<BlockItem>> items = new EnumMap<>(ProcessingMachineKind.class);
            machines.forEach((kind, block) -> items.put(kind, ITEMS.registerSimpleBlockItem(block)));
            PROCESSING_MACHINES.put(tier, items);
        });
        // One generator item for each tier ModBlocks holds.
        ModBlocks.COMBUSTION_GENERATORS.forEach((tier, block) -> COMBUSTION_GENERATORS.put(tier,
                ITEMS.registerSimpleBlockItem(block)));
        // Covers are built from the enum itself, not from ModBlocks, and use each type's id field
        // with default properties.
        for (CoverType type : CoverType.values()) {
            COVERS.put(type, ITEMS.registerItem(type.id, p -> new CoverItem(p, type)));
        }
        // Uses the same id string as the ModBlocks key, and keeps its order.
        ModBlocks.HATCHES.forEach((id, block) -> HATCHES.put(id, ITEMS.registerSimpleBlockItem(block)));
        // Battery buffers keyed by tier, copied from ModBlocks.
        ModBlocks.BATTERY_BUFFERS.forEach((tier, block) -> BATTERY_BUFFERS.put(tier,
                ITEMS.registerSimpleBlockItem(block)));
        // Cables and pipes come last, so they are the final items added to the register.
        ModBlocks.CABLES.forEach((type, block) -> CABLES.put(type, ITEMS.registerSimpleBlockItem(block)));
        ModBlocks.PIPES.forEach((type, block) -> PIPES.put(type, ITEMS.registerSimpleBlockItem(block)));
    }

    /** Makes the item burn as cooking fuel for {@code burnTicks} ticks. */
    static Item.Properties fuel(Item.Properties p, int burnTicks) {
        // Attaches the vanilla cooking fuel component: a constant burn time and a speed multiplier
        // that refers to the default cooking context value. The same Properties is returned for
        // chaining, so coal coke at 3,200 gives 160 seconds of burning.
        return p.component(DataComponents.COOKING_FUEL, new CookingFuel(
                new ResolvableInt.Constant(burnTicks),
                new ResolvableFloat.Reference(ContextFloatProviders.COOKING_DEFAULT_SPEED_MULTIPLIER)));
    }

    /**
     * Whether the item is a processing machine registered at a tier its kind
     * is not offered at.
     */
    public static boolean legacyOnly(Item item) {
        // Scans every tier and every kind on each call. It returns false for any item that is not
        // a processing machine.
        for (var tier : PROCESSING_MACHINES.entrySet()) {
            for (var kind : tier.getValue().entrySet()) {
                // The offered check runs first, so get() is called only for kinds not offered at
                // that tier. If a kind is not offered at MV, its MV item gives true, while an item
                // of a tier where the kind is offered gives false.
                if (!kind.getKey().offered(tier.getKey()) && kind.getValue().get() == item) return true;
            }
        }
        return false;
    }

    /**
     * The private constructor blocks instances, because everything in the class is static.
     */
    private ModItems() {
    }
}
