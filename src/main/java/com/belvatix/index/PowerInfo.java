/*
 * Builds the JEI info pages for the power items, each one an IndexInfo.Entry that pairs a list of
 * items with lines of translatable text. entries walks the power registries, the mod item maps and
 * a few fixed item lists section by section. It appends to one list, so pages come out in the
 * order of the sections. Fuel rates arrive as milli-EU per millibucket and go through fuelLine to
 * become readable numbers. The shaft rotation text comes from rotationPage. Registries are read at
 * call time, so the result reflects whatever is registered when entries runs.
 */
package com.belvatix.index;

import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.TurbineKind;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.tool.ToolHeads;
import com.belvatix.tool.ToolPart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluids;

/**
 * The handwritten JEI info pages for the power items: the fluid generators, the conduit
 * page, the tool heads, the tools, the fabricators, the combustion generators, the large
 * engine and boilers, shaft rotation and the radioisotope generator.
 */
public final class PowerInfo {

    /** Ticks one piece of coal burns for. */
    private static final int COAL_BURN_TICKS = 1600;

    /**
     * Builds a fresh list on every call. Nothing is cached, so a caller that shows these pages
     * repeatedly pays for the full item registry scan each time.
     */
    public static List<IndexInfo.Entry> entries(IndexInfo.Recipes recipes) {
        List<IndexInfo.Entry> out = new ArrayList<>();

        // --- fluid generators ----------------------------------------------
        // One entry per generator item and tier, listing every fuel it burns.
        PowerRegistry.FLUID_GENERATOR_ITEMS.forEach((kind, tiers) -> tiers.forEach((tier, item) -> {
            // The heading line takes the tier's voltage and label. Fuel lines follow it, lava
            // first, then mod fluids in FluidKind declaration order.
            List<net.minecraft.network.chat.Component> lines = new ArrayList<>();
            lines.add(net.minecraft.network.chat.Component.translatable(
                    "jei.belvatix.fluid_generator", tier.voltage, tier.label()));
            // Lava is a separate rate on the kind, not a FluidKind, so it gets its own check. A
            // value of 0 means that generator kind does not burn lava.
            if (kind.milliEuPerLava() > 0) {
                lines.add(fuelLine(Fluids.LAVA, kind.milliEuPerLava()));
            }
            for (FluidKind fluid : FluidKind.values()) {
                // A generator kind lists only the fluids with a positive rate. A kind that burns
                // nothing gets a page with just the heading.
                int mb = kind.milliEuPerMb(fluid);
                if (mb > 0) {
                    lines.add(fuelLine(ModFluids.get(fluid), mb));
                }
            }
            out.add(new IndexInfo.Entry(
                    List.of(item.get()),
                    lines));
        }));

        // --- conduits -------------------------------------------------------
        // Every cable and pipe shares one page.
        List<Item> conduits = new ArrayList<>();
        // Items are added in this order and the page shows them as listed: plain cables, gauged
        // cables, plain pipes, sized pipes, then the item pipes.
        ModItems.CABLES.values().forEach(item -> conduits.add(item.get()));
        PowerRegistry.GAUGED_CABLE_ITEMS.forEach(item -> conduits.add(item.get()));
        ModItems.PIPES.values().forEach(item -> conduits.add(item.get()));
        PowerRegistry.SIZED_PIPE_ITEMS.forEach(item -> conduits.add(item.get()));
        conduits.add(((net.minecraft.world.item.Item) ModItems.ITEM_PIPE.get()));
        conduits.add(((net.minecraft.world.item.Item) PowerRegistry.RESTRICTIVE_ITEM_PIPE_ITEM.get()));
        PowerRegistry.ITEM_PIPE_ITEMS.forEach(item -> conduits.add(item.get()));
        out.add(new IndexInfo.Entry(conduits,
                List.of(net.minecraft.network.chat.Component.translatable(
                        "jei.belvatix.conduit"))));

        // --- tool heads -----------------------------------------------------
        // Every registered item that carries a head spec, on one page.
        List<Item> heads = new ArrayList<>();
        // Walks every registered item, including those of other mods. An item that implements
        // Headed but returns a null spec is left out.
        for (Item item : net.minecraft.core.registries.BuiltInRegistries.ITEM) {
            if (item instanceof ToolHeads.Headed headed && headed.headSpec() != null) {
                heads.add(item);
            }
        }
        // The loose drill, chainsaw and buzzsaw head parts, in every metal they come in.
        for (ToolPart part : java.util.List.of(ToolPart.DRILL_HEAD, ToolPart.CHAINSAW_HEAD,
                ToolPart.BUZZSAW_BLADE)) {
            // Each metal a part comes in adds one item. For example, a drill head in three metals
            // adds three items after the registry scan.
            for (String metal : part.metals) {
                heads.add(com.belvatix.registry.MachineMultiblocks.TOOL_PARTS
                        .get(part.itemId(metal)).get());
            }
        }
        out.add(new IndexInfo.Entry(heads,
                List.of(net.minecraft.network.chat.Component.translatable(
                        "jei.belvatix.tool_heads"))));

        // --- tools ----------------------------------------------------------
        // One page per tool, keyed by its registry path.
        List<Item> tools = new ArrayList<>(List.of(
                PowerRegistry.MV_DRILL.get(), PowerRegistry.MV_CHAINSAW.get(),
                PowerRegistry.HV_CHAINSAW.get(), PowerRegistry.ELECTRIC_WRENCH.get(),
                PowerRegistry.ELECTRIC_SCREWDRIVER.get(), PowerRegistry.BUZZSAW.get(),
                PowerRegistry.ELECTRIC_SOFT_MALLET.get(), PowerRegistry.SOFT_MALLET.get()));
        PowerRegistry.MINING_HAMMERS.values().forEach(item -> tools.add(item.get()));
        tools.add(PowerRegistry.ROTOR_HOLDER_ITEM.get());
        tools.add(PowerRegistry.PORTABLE_SCANNER.get());
        tools.add(PowerRegistry.VOID_MINER_ITEM.get());
        tools.add(PowerRegistry.DATA_ORB.get());
        // The translation key is built from the registry path, so an item whose path is mv_drill
        // reads jei.belvatix.mv_drill; renaming an item's path means renaming its key too.
        for (Item tool : tools) {
            // Every tool gets a page of its own holding just that one item.
            out.add(new IndexInfo.Entry(List.of(tool),
                    List.of(net.minecraft.network.chat.Component.translatable(
                            "jei.belvatix." + net.minecraft.core.registries.BuiltInRegistries
                                    .ITEM.getKey(tool).getPath()))));
        }

        // --- fabricators ----------------------------------------------------
        // One page for all mass fabricator tiers, one for all replicator tiers.
        out.add(new IndexInfo.Entry(
                PowerRegistry.MASS_FABRICATORS.values().stream()
                        .map(b -> b.get().asItem()).toList(),
                List.of(net.minecraft.network.chat.Component.translatable(
                        "jei.belvatix.mass_fabricator"))));
        // Both fabricator pages take every tier from their map. Stream.toList gives an
        // unmodifiable list.
        out.add(new IndexInfo.Entry(
                PowerRegistry.REPLICATORS.values().stream()
                        .map(b -> b.get().asItem()).toList(),
                List.of(net.minecraft.network.chat.Component.translatable(
                        "jei.belvatix.replicator"))));

        // --- combustion & the large engine ----------------------------------
        // Every combustion generator tier shares one page with the fuel value of each burnable fluid.
        List<net.minecraft.network.chat.Component> combustion = new ArrayList<>();
        // The argument 8 is passed straight into the heading text. It is not read from any
        // generator.
        combustion.add(net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.combustion_generator",
                8));
        for (FluidKind fluid : FluidKind.values()) {
            if (fluid.fuelValue > 0) {
                // fuelValue is scaled by 1000 to the milli-EU unit fuelLine expects. A fuelValue
                // of 3 becomes 3000, which prints as "3".
                combustion.add(fuelLine(ModFluids.get(fluid), fluid.fuelValue * 1000));
            }
        }
        // Only fluids with a positive fuelValue were listed above, and all combustion generator
        // tiers share that one list of lines.
        out.add(new IndexInfo.Entry(
                ModItems.COMBUSTION_GENERATORS.values().stream().map(h -> (Item) h.get()).toList(),
                combustion));
        out.add(new IndexInfo.Entry(
                List.of(PowerRegistry.EXTREME_COMBUSTION_ENGINE_ITEM.get()),
                List.of(net.minecraft.network.chat.Component.translatable(
                        "jei.belvatix.extreme_engine",
                        TurbineKind.EXTREME_COMBUSTION.maxEuPerTick,
                        3,
                        4,
                        2))));
        // One page per large boiler tier; the bronze tier is the original large boiler item.
        for (com.belvatix.machine.LargeBoilerKind lb
                : com.belvatix.machine.LargeBoilerKind.values()) {
            // Any tier other than BRONZE must have an entry in LARGE_BOILER_ITEMS for this lookup
            // to find its item.
            Item item = lb == com.belvatix.machine.LargeBoilerKind.BRONZE
                    ? ModItems.LARGE_BOILER.get()
                    : PowerRegistry.LARGE_BOILER_ITEMS.get(lb).get();
            // The third argument is 1600 divided by the burn rate, to one decimal place. A burn
            // rate of 3 gives "533.3". String.format uses the default locale, so the decimal mark
            // can differ between players. Because the division is in double, a rate of 0 would
            // print "Infinity" rather than throw.
            out.add(new IndexInfo.Entry(List.of(item),
                    List.of(net.minecraft.network.chat.Component.translatable(
                            "jei.belvatix.large_boiler", lb.maxSteamPerTick(),
                            lb.burnPerTick(), String.format("%.1f", 1600.0 / lb.burnPerTick()),
                            160))));
        }

        // --- shaft rotation -------------------------------------------------
        // Shafts, rotation sources and rotation users all share the rotation page.
        List<Item> towers = new ArrayList<>(List.of(
                PowerRegistry.WOODEN_SHAFT_ITEM.get(), PowerRegistry.STEEL_SHAFT_ITEM.get(),
                PowerRegistry.GEARBOX_ITEM.get(), PowerRegistry.HAND_CRANK_ITEM.get(),
                PowerRegistry.STEAM_ENGINE_ITEM.get(), PowerRegistry.WINDMILL_ITEM.get(),
                PowerRegistry.WATER_MILL_ITEM.get(), PowerRegistry.MILLSTONE_ITEM.get(),
                PowerRegistry.ROTARY_DYNAMO_ITEM.get(), PowerRegistry.ROTARY_PUMP_ITEM.get(),
                PowerRegistry.TORQUE_COUPLER_ITEM.get()));
        // Only the rotary hand stations run off a shaft.
        com.belvatix.registry.MachineMultiblocks.HAND_STATIONS.forEach((kind, block) -> {
            // The fixed shaft items come first and the rotary hand stations are appended after
            // them. Stations that are not rotary stay off the rotation page.
            if (kind.rotary()) {
                towers.add(block.get().asItem());
            }
        });
        // rotationPage returns a new list for this single entry.
        out.add(new IndexInfo.Entry(towers, rotationPage()));
        // The radioisotope generator and its nuclear waste share one page.
        out.add(new IndexInfo.Entry(
                List.of(PowerRegistry.ISOTOPE_GENERATOR_ITEM.get(),
                        PowerRegistry.NUCLEAR_WASTE.get()),
                List.of(net.minecraft.network.chat.Component.translatable(
                        "jei.belvatix.radioisotope_generator",
                        16,
                        10,
                        32,
                        20,
                        4,
                        16,
                        5))));

        // Pages are in section order: fluid generators, conduits, tool heads, tools, fabricators,
        // combustion, the extreme engine, large boilers, rotation, then the radioisotope
        // generator.
        return out;
    }

    /** The lines of the shaft rotation page. */
    private static List<net.minecraft.network.chat.Component> rotationPage() {
        List<net.minecraft.network.chat.Component> lines = new ArrayList<>();
        // The lines are grouped under two headings: first the rotation makers, then the rotation
        // users. Each section's heading line takes no arguments.
        lines.add(net.minecraft.network.chat.Component.translatable("jei.belvatix.rotation_intro"));
        lines.add(net.minecraft.network.chat.Component.translatable("jei.belvatix.rotation_carry",
                32, 256));
        lines.add(net.minecraft.network.chat.Component.translatable("jei.belvatix.rotation_makers"));
        // The crank, engine, windmill, water mill and coupler lines pass their numbers as fixed
        // literals, so changing a machine's real figures does not change this text.
        lines.add(net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.rotation_crank", 8, 3));
        lines.add(net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.rotation_engine", 16,
                2));
        lines.add(net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.rotation_windmill", 4,
                8, 2,
                16));
        lines.add(net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.rotation_water_mill", 2,
                18));
        lines.add(net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.rotation_coupler", 256));
        lines.add(net.minecraft.network.chat.Component.translatable("jei.belvatix.rotation_users"));
        // The user lines follow the rotation_users heading, in the same order as the user machines
        // appear in the rotation item list.
        lines.add(net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.rotation_millstone", 4));
        lines.add(net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.rotation_dynamo",
                32,
                75));
        lines.add(net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.rotation_pump",
                4,
                50));
        lines.add(net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.rotation_stations",
                8,
                32));
        return lines;
    }

    private static net.minecraft.network.chat.Component fuelLine(
            net.minecraft.world.level.material.Fluid fluid, int milliEuPerMb) {
        // A whole number of EU prints without a decimal point, and anything else prints as a
        // double. For example, 2000 gives "2", 1500 gives "1.5" and 250 gives "0.25".
        String rate = milliEuPerMb % 1000 == 0
                ? String.valueOf(milliEuPerMb / 1000)
                : String.valueOf(milliEuPerMb / 1000.0);
        // The fluid's own display name is the first argument, so each fuel line follows the
        // player's language for the fluid's name.
        return net.minecraft.network.chat.Component.translatable(
                "jei.belvatix.fuel_value", fluid.getFluidType().getDescription(), rate);
    }

    /**
     * All members are static, and the private constructor keeps the class from being instantiated.
     */
    private PowerInfo() {
    }

}
