/*
 * Builds the display data for three kinds of pages: ore veins, fluid deposit places and ore
 * processing chains. veins reads the built-in OreVein values in two passes, first summing adjusted
 * weights per host and then building pages, and appends datapack veins when registries are given.
 * deposits pairs fixed places and space destinations with a biome and keeps each fluid kind whose
 * spawn chance there is positive. chains walks every material through a fixed order of machine
 * stages, fetching each recipe list at most once, and paged then cuts the chains into pages of a
 * fixed number of steps.
 */
package com.belvatix.compat;

import com.belvatix.api.OreVeinDefinition;
import com.belvatix.api.TechyBalance;
import com.belvatix.api.TechyRegistries;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.ElectricKind;
import com.belvatix.machine.FluidDeposits;
import com.belvatix.machine.ProcessKind;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;
import com.belvatix.recipe.MachineRecipe;
import com.belvatix.recipe.ProcessingRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

public final class OreCharts {
    /** The four vein roles, in order. */
    public static final String[] ROLES = {"primary", "secondary", "between", "sporadic"};

    /**
     * One vein, set up for display: its world, height range and weight, the ore blocks of each
     * layer that sit in that world's stones, and those stones. Datapack veins carry no rocks.
     */
    public record VeinPage(String name, String world, int minY, int maxY, int weight, int worldWeight,
            @Nullable String biomes, List<List<ItemStack>> ores, List<ItemStack> rocks,
            boolean datapack) {}

    /**
     * The first pass sums every vein's adjusted weight per host, including veins the second pass
     * skips, so worldWeight is the host's full total. For example, two overworld veins weighing 40
     * and 60 both get worldWeight 100. A null registries argument yields only the built-in veins.
     */
    public static List<VeinPage> veins(@Nullable RegistryAccess registries) {
        Map<TechMaterial.OreHost, Integer> totals = new java.util.EnumMap<>(TechMaterial.OreHost.class);
        // The adjusted weight is computed afresh at each of its three uses rather than cached, so
        // the total and the page both see whatever TechyBalance returns per call.
        ToIntFunction<OreVein> weight = vein -> TechyBalance.veinWeight(DataVeins.id(vein), vein.weight);
        for (OreVein vein : OreVein.values()) {
            totals.merge(vein.host, weight.applyAsInt(vein), Integer::sum);
        }
        List<VeinPage> pages = new ArrayList<>();
        for (OreVein vein : OreVein.values()) {
            // A vein adjusted to zero or below gets no page but still counted toward its host
            // total above.
            if (weight.applyAsInt(vein) <= 0) {
                continue;
            }
            List<List<ItemStack>> ores = new ArrayList<>();
            List<ItemStack> rocks = new ArrayList<>();
            // One list is added per layer id, even when it ends up empty, so a list's index keeps
            // matching its layer's position in vein.ores().
            for (String id : vein.ores()) {
                List<ItemStack> blocks = new ArrayList<>();
                TechMaterial m = Materials.byId(id);
                for (OreStone stone : m.oreStones()) {
                    // A material can have ores in stones of several hosts; only stones of this
                    // vein's own host belong on its page.
                    if (stone.host != vein.host) {
                        continue;
                    }
                    Item ore = item(m.oreBlockId(stone));
                    // An id missing from the item registry resolves to air, so that ore is left
                    // out rather than shown as an empty stack.
                    if (ore != Items.AIR) {
                        blocks.add(new ItemStack(ore));
                    }
                    Item rock = rock(stone);
                    // Rocks are shared across all layers of the vein, so a stone used by several
                    // layers is listed once.
                    if (rock != Items.AIR && rocks.stream().noneMatch(r -> r.is(rock))) {
                        rocks.add(new ItemStack(rock));
                    }
                }
                ores.add(blocks);
            }
            // totals.get cannot be null here because the first pass merged every vein's host.
            pages.add(new VeinPage(vein.displayName, world(vein.host), vein.minY, vein.maxY,
                    weight.applyAsInt(vein), totals.get(vein.host), vein.biomeTag, ores, rocks, false));
        }
        if (registries != null) {
            pages.addAll(datapackVeins(registries));
        }
        return pages;
    }

    /** Veins added by datapacks, each weighed against the other datapack veins of its dimension. */
    private static List<VeinPage> datapackVeins(RegistryAccess registries) {
        List<VeinPage> pages = new ArrayList<>();
        var registry = registries.lookup(TechyRegistries.ORE_VEIN);
        if (registry.isEmpty()) {
            return pages;
        }
        Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>, Integer> totals =
                new java.util.LinkedHashMap<>();
        // Totals are per dimension over all datapack veins, independent of the built-in hosts'
        // totals.
        registry.get().forEach(v -> totals.merge(v.dimension(), v.weight(), Integer::sum));
        registry.get().entrySet().forEach(entry -> {
            OreVeinDefinition v = entry.getValue();
            List<List<ItemStack>> ores = new ArrayList<>();
            // Layers are read in the same order as ROLES, so index 0 is always the primary layer.
            for (String ore : List.of(v.primary(), v.secondary(), v.between(), v.sporadic())) {
                ores.add(blocksOf(ore));
            }
            // The page's world weight is the dimension total plus 100; two datapack veins weighing
            // 30 and 20 in one dimension both show 150. Biomes become "#" plus the tag location,
            // or null when the vein has none.
            pages.add(new VeinPage(entry.getKey().identifier().toString(),
                    v.dimension().identifier().toString(), v.minY(), v.maxY(), v.weight(),
                    totals.get(v.dimension()) + 100,
                    v.biomes().map(t -> "#" + t.location()).orElse(null), ores, List.of(), true));
        });
        return pages;
    }

    /** What one datapack layer yields: a block by id, or everything in a block tag. */
    public static List<ItemStack> blocksOf(String ore) {
        List<ItemStack> stacks = new ArrayList<>();
        // A leading "#" selects a block tag; a tag id that fails to parse gives an empty list
        // instead of throwing.
        if (ore.startsWith("#")) {
            Identifier id = Identifier.tryParse(ore.substring(1));
            if (id == null) {
                return stacks;
            }
            TagKey<Block> tag = TagKey.create(Registries.BLOCK, id);
            for (var block : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
                // Tag members without an item form cannot be shown as a stack and are skipped.
                if (block.value().asItem() != Items.AIR) {
                    stacks.add(new ItemStack(block.value()));
                }
            }
        } else {
            Identifier id = Identifier.tryParse(ore);
            // A plain id is looked up as an item; an unparsable or unknown id ends as air and
            // yields an empty list.
            Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.getValue(id);
            if (item != Items.AIR) {
                stacks.add(new ItemStack(item));
            }
        }
        return stacks;
    }

    /** An item by id, in this mod's namespace unless the id names one. */
    private static Item item(String id) {
        // Unlike blocksOf, Identifier.parse throws on a malformed id instead of skipping it.
        return BuiltInRegistries.ITEM.getValue(
                Identifier.parse(id.contains(":") ? id : "belvatix:" + id));
    }

    /** The stone an ore sits in: this mod's own if there is one, else vanilla's. */
    private static Item rock(OreStone stone) {
        Item ours = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("belvatix", stone.id));
        // If neither namespace has the stone, the result is air and veins leaves it out.
        return ours != Items.AIR ? ours : BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(stone.id));
    }

    /**
     * Maps OVERWORLD to minecraft:overworld, NETHER to minecraft:the_nether and END to
     * minecraft:the_end. Any other host maps to belvatix:<lowercase name>.
     */
    public static String world(TechMaterial.OreHost host) {
        // The lowercase name serves both the vanilla branch, where it gives minecraft:overworld,
        // and the mod branch.
        String name = host.name().toLowerCase(java.util.Locale.ROOT);
        return switch (host) {
            case OVERWORLD, NETHER, END -> "minecraft:" + switch (host) {
                case END -> "the_end";
                case NETHER -> "the_nether";
                default -> name;
            };
            default -> "belvatix:" + name;
        };
    }

    /** One place a pool spawns, set up for display. */
    public record DepositPage(FluidDeposits.Kind kind, Fluid fluid, String place, int percent, int minRate,
            int maxRate) {}

    /**
     * The places worth showing, with the biome that stands for each; the space destinations are
     * added after these.
     */
    private static final String[][] PLACES = {
            {"minecraft:overworld", "minecraft:plains", "overworld"},
            {"minecraft:overworld", "minecraft:ocean", "ocean"},
            {"minecraft:overworld", "minecraft:desert", "dry"},
            {"minecraft:overworld", "minecraft:badlands", "badlands"},
            {"minecraft:overworld", "minecraft:swamp", "wet"},
            {"minecraft:the_nether", "minecraft:nether_wastes", "nether"},
    };

    /**
     * One page per place and fluid kind with a positive chance, in PLACES order followed by space
     * destinations. lookupOrThrow fails when the registries hold no biome registry.
     */
    public static List<DepositPage> deposits(RegistryAccess registries) {
        List<DepositPage> pages = new ArrayList<>();
        var biomes = registries.lookupOrThrow(net.minecraft.core.registries.Registries.BIOME);
        // Copied into a mutable list so destinations can be appended without changing PLACES.
        List<String[]> places = new ArrayList<>(List.of(PLACES));
        for (var world : com.belvatix.space.SpaceDestinations.ALL) {
            String id = world.dimension().identifier().toString();
            // Space destinations use their dimension id as the biome id too, so one shows only if
            // a biome of that same id exists.
            places.add(new String[] {id, id, world.id()});
        }
        for (String[] place : places) {
            var biome = biomes.get(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.BIOME, Identifier.parse(place[1])));
            // A place whose biome is not registered is dropped rather than failing.
            if (biome.isEmpty()) {
                continue;
            }
            int[] chances = com.belvatix.machine.FluidDeposits.chances(
                    net.minecraft.resources.ResourceKey.create(
                            net.minecraft.core.registries.Registries.DIMENSION, Identifier.parse(place[0])),
                    biome.get());
            for (FluidDeposits.Kind kind : FluidDeposits.Kind.values()) {
                // chances is indexed by kind ordinal, so its order must follow
                // FluidDeposits.Kind.values().
                if (chances[kind.ordinal()] > 0) {
                    pages.add(new DepositPage(kind, kind.fluid(), place[2], chances[kind.ordinal()],
                            kind.minRate, kind.maxRate));
                }
            }
        }
        return pages;
    }

    /** One machine run: what goes in and comes out, with each output's chance. */
    public record Step(ItemStack machine, ItemStack input, List<ItemStack> outputs,
            List<Float> chances) {}

    /** One material's processing chain, or one part of it when it is split across pages. */
    public record ChainPage(TechMaterial material, ItemStack ore, List<Step> steps, int part, int parts) {
        public ChainPage(TechMaterial material, ItemStack ore, List<Step> steps) {
            this(material, ore, steps, 1, 1);
        }
    }

    /** Splits each chain into pages of at most {@code rows} steps. */
    public static List<ChainPage> paged(int rows, List<ChainPage> chains) {
        List<ChainPage> pages = new ArrayList<>();
        for (ChainPage chain : chains) {
            // Rounds up: 7 steps with rows 3 give (7 + 2) / 3 = 3 parts of 3, 3 and 1 steps. A
            // chain with no steps yields no page, and rows must be positive or the division fails.
            int parts = (chain.steps().size() + rows - 1) / rows;
            for (int part = 0; part < parts; part++) {
                // Each page holds a subList view of the chain's step list, not a copy.
                pages.add(new ChainPage(chain.material(), chain.ore(),
                        chain.steps().subList(part * rows, Math.min(chain.steps().size(), (part + 1) * rows)),
                        part + 1, parts));
            }
        }
        return pages;
    }

    /**
     * Each material's way from ore to dust, read from the given recipe lists; each list is fetched
     * only once.
     */
    public static List<ChainPage> chains(
            Function<ProcessKind, List<MachineRecipe>> simpleAll,
            Function<AdvancedProcess, List<ProcessingRecipe>> processingAll) {
        Map<ProcessKind, List<MachineRecipe>> simpleSeen = new java.util.EnumMap<>(ProcessKind.class);
        Map<AdvancedProcess, List<ProcessingRecipe>> processingSeen = new java.util.EnumMap<>(AdvancedProcess.class);
        // computeIfAbsent asks the given function only the first time a kind is requested; later
        // stages reuse the stored list.
        Function<ProcessKind, List<MachineRecipe>> simple = k -> simpleSeen.computeIfAbsent(k, simpleAll);
        Function<AdvancedProcess, List<ProcessingRecipe>> processing =
                p -> processingSeen.computeIfAbsent(p, processingAll);
        List<ChainPage> pages = new ArrayList<>();
        for (TechMaterial m : Materials.ALL) {
            // Materials without a crushed form have no processing chain and are skipped.
            if (!m.hasForm(Form.CRUSHED)) {
                continue;
            }
            Item ore = item(m.oreItemId());
            Item raw = m.hasForm(Form.RAW) ? item(m.itemId(Form.RAW)) : Items.AIR;
            List<Step> steps = new ArrayList<>();
            // The chain starts from the raw item when the material has one, else from the ore
            // block; macerate ignores air.
            macerate(steps, simple, raw != Items.AIR ? raw : ore);
            Item crushed = item(m.itemId(Form.CRUSHED));
            // Crushed ore is washed, bathed and macerated in that order; each stage adds a step
            // only if a recipe accepts the item.
            process(steps, processing, AdvancedProcess.ORE_WASHING, ProcessingMachineKind.ORE_WASHER, crushed);
            process(steps, processing, AdvancedProcess.CHEMICAL_BATHING, ProcessingMachineKind.CHEMICAL_BATH, crushed);
            macerate(steps, simple, crushed);
            if (m.hasForm(Form.PURIFIED)) {
                Item purified = item(m.itemId(Form.PURIFIED));
                process(steps, processing, AdvancedProcess.THERMAL_CENTRIFUGING,
                        ProcessingMachineKind.THERMAL_CENTRIFUGE, purified);
                process(steps, processing, AdvancedProcess.SIFTING, ProcessingMachineKind.SIFTER, purified);
                macerate(steps, simple, purified);
            }
            if (m.hasForm(Form.CENTRIFUGED)) {
                macerate(steps, simple, item(m.itemId(Form.CENTRIFUGED)));
            }
            // Impure dust is centrifuged before pure dust, and only the forms the material has.
            for (Form dust : List.of(Form.IMPURE_DUST, Form.PURE_DUST)) {
                if (m.hasForm(dust)) {
                    process(steps, processing, AdvancedProcess.CENTRIFUGING,
                            ProcessingMachineKind.CENTRIFUGE, item(m.itemId(dust)));
                }
            }
            // A material for which no recipe matched gets no page; its icon is the ore block, or
            // the raw item when the ore is missing.
            if (!steps.isEmpty()) {
                pages.add(new ChainPage(m, new ItemStack(ore != Items.AIR ? ore : raw), steps));
            }
        }
        return pages;
    }

    /**
     * Takes the first macerating recipe whose ingredient accepts a single item, so each call adds
     * at most one step. The main result is listed with chance 1 and any byproduct with its own
     * chance; the input is shown at the count the recipe needs.
     */
    private static void macerate(List<Step> steps, Function<ProcessKind, List<MachineRecipe>> simple, Item input) {
        if (input == Items.AIR) {
            return;
        }
        ItemStack in = new ItemStack(input);
        for (MachineRecipe r : simple.apply(ProcessKind.MACERATING)) {
            if (r.input().ingredient().test(in)) {
                List<ItemStack> outs = new ArrayList<>(List.of(r.result().create()));
                List<Float> chances = new ArrayList<>(List.of(1f));
                r.byproduct().ifPresent(b -> {
                    outs.add(b.result().create());
                    chances.add(b.chance());
                });
                steps.add(new Step(machine(ElectricKind.MACERATOR), in.copyWithCount(r.input().count()),
                        outs, chances));
                return;
            }
        }
    }

    /**
     * Tests only a recipe's first input, skips recipes with no inputs, and lists every output with
     * its chance. Like macerate, the first match ends the search.
     */
    private static void process(List<Step> steps, Function<AdvancedProcess, List<ProcessingRecipe>> processing,
            AdvancedProcess process, ProcessingMachineKind kind, Item input) {
        if (input == Items.AIR) {
            return;
        }
        ItemStack in = new ItemStack(input);
        for (ProcessingRecipe r : processing.apply(process)) {
            if (!r.inputs().isEmpty() && r.inputs().getFirst().ingredient().test(in)) {
                List<ItemStack> outs = new ArrayList<>();
                List<Float> chances = new ArrayList<>();
                for (ProcessingRecipe.ChanceOutput out : r.outputs()) {
                    outs.add(out.result().create());
                    chances.add(out.chance());
                }
                steps.add(new Step(machine(kind), in.copyWithCount(r.inputs().getFirst().count()), outs, chances));
                return;
            }
        }
    }

    /**
     * Shows the machine from the first voltage tier, in declaration order, that registers this
     * kind; an empty stack if no tier does.
     */
    private static ItemStack machine(ElectricKind kind) {
        for (com.belvatix.energy.VoltageTier tier : com.belvatix.energy.VoltageTier.values()) {
            var byKind = com.belvatix.registry.ModBlocks.ELECTRIC_MACHINES.get(tier);
            if (byKind != null && byKind.containsKey(kind)) {
                return new ItemStack(byKind.get(kind).get());
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Same search as the electric variant, over the processing-machine table.
     */
    private static ItemStack machine(ProcessingMachineKind kind) {
        for (com.belvatix.energy.VoltageTier tier : com.belvatix.energy.VoltageTier.values()) {
            var byKind = com.belvatix.registry.ModBlocks.PROCESSING_MACHINES.get(tier);
            if (byKind != null && byKind.containsKey(kind)) {
                return new ItemStack(byKind.get(kind).get());
            }
        }
        return ItemStack.EMPTY;
    }

    private OreCharts() {}
}
