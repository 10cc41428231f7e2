package com.belvatix.space;

import com.belvatix.api.TechyBalance;
import com.belvatix.compat.DataVeins;
import com.belvatix.fluid.FluidTank;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.MachineRegistries;
import com.belvatix.ruins.BedrockVeins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * Remote off-world harvesting: a visited world's atmosphere gases and ore veins, drawn
 * into output tanks and item stacks.
 *
 * Fluids are only moved when the whole batch fits, and a world with no catalogued
 * atmosphere or ore host yields nothing.
 */
public final class OffWorldHarvest {
    /**
     * How often the harvest lookup runs, in ticks.
     */
    public static final int LOOKUP_TICKS = 100;

    /** One refined fluid: which, and how much to produce this round. */
    public record Draw(Fluid fluid, int amount) {}

    private OffWorldHarvest() {}

    /** The world a card's teleport target points at, unless that world is a station. */
    public static Optional<SpaceDestinations.Destination> visited(ItemStack card) {
        // An empty card, or one without a teleport target, has no world to harvest.
        GlobalPos spot = card.isEmpty() ? null : card.get(MachineRegistries.TELEPORT_TARGET.get());
        if (spot == null) {
            return Optional.empty();
        }
        // Station worlds are filtered out, so a card aimed at a station yields no destination.
        return SpaceDestinations.byDimension(spot.dimension())
                .filter(d -> !SpaceDestinations.STATIONS.contains(d));
    }

    /**
     * The world's catalogued atmosphere gases, each amount multiplied by {@code multiplier}
     * and scaled by the space-harvest balance setting.
     */
    public static List<Draw> gases(SpaceDestinations.Destination world, int multiplier) {
        List<Draw> draws = new ArrayList<>();
        for (PlanetResources.Gas gas : PlanetResources.atmosphere(world.id())) {
            Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.tryParse(gas.fluid()));
            // Ids that don't resolve to a real fluid are skipped, so the result can be shorter
            // than the atmosphere list.
            if (fluid != null && fluid != Fluids.EMPTY) {
                draws.add(new Draw(fluid,
                        TechyBalance.scale(TechyBalance.Key.SPACE_HARVEST, gas.amount() * multiplier, 1)));
            }
        }
        return draws;
    }

    /** A vein's weight after balance overrides. */
    private static int weight(OreVein vein) {
        return TechyBalance.veinWeight(DataVeins.id(vein), vein.weight);
    }

    /** The veins of the world's ore host that have a positive weight. */
    public static List<OreVein> veins(SpaceDestinations.Destination world) {
        Optional<TechMaterial.OreHost> host = PlanetResources.oreHost(world.id());
        if (host.isEmpty()) {
            return List.of();
        }
        // The result keeps the OreVein.values() order, which is the order ores() walks when
        // picking.
        return Arrays.stream(OreVein.values())
                .filter(v -> v.host == host.get() && weight(v) > 0)
                .toList();
    }

    /**
     * A weighted draw across the given veins: {@code count}, scaled by the space-harvest
     * balance setting, draws of one hauled ore each.
     */
    public static List<ItemStack> ores(List<OreVein> veins, int count, RandomSource random) {
        List<ItemStack> ores = new ArrayList<>();
        // Covers an empty vein list too. With a sum of zero there is nothing to weight, so no
        // draws are made.
        int total = veins.stream().mapToInt(OffWorldHarvest::weight).sum();
        if (total <= 0) {
            return ores;
        }
        int n = TechyBalance.scale(TechyBalance.Key.SPACE_HARVEST, count, 1);
        for (int i = 0; i < n; i++) {
            // pick falls in [0, total), and subtracting each weight in turn lands on a vein with
            // odds weight/total. For weights 3 and 1, picks 0 to 2 choose the first vein and pick
            // 3 the second.
            int pick = random.nextInt(total);
            for (OreVein vein : veins) {
                pick -= weight(vein);
                if (pick < 0) {
                    ItemStack ore = BedrockVeins.haul(vein, random);
                    if (!ore.isEmpty()) {
                        merge(ores, ore);
                    }
                    break;
                }
            }
        }
        return ores;
    }

    /**
     * A matching stack below its max size grows by one. Otherwise add becomes a new entry.
     */
    private static void merge(List<ItemStack> stacks, ItemStack add) {
        for (ItemStack stack : stacks) {
            if (ItemStack.isSameItemSameComponents(stack, add) && stack.getCount() < stack.getMaxStackSize()) {
                stack.grow(1);
                return;
            }
        }
        stacks.add(add);
    }

    /** Free space for a fluid across the tanks that accept it and are empty or already hold it. */
    public static int room(List<FluidTank> outputs, Fluid fluid) {
        FluidResource resource = FluidResource.of(fluid);
        return outputs.stream()
                .mapToInt(t -> t.isValid(0, resource) && (t.amount() == 0 || t.fluid().isSame(fluid))
                        ? t.capacity() - t.amount() : 0)
                .sum();
    }

    /** The whole-stack capacity for a fluid: what an empty rig of these tanks could hold. */
    public static int capacity(List<FluidTank> outputs, Fluid fluid) {
        FluidResource resource = FluidResource.of(fluid);
        return outputs.stream()
                .mapToInt(t -> t.isValid(0, resource) ? t.capacity() : 0)
                .sum();
    }

    /**
     * Fill each draw into the tanks, capped at the tanks' total capacity for that fluid. A
     * draw moves only when all of that capped amount fits; tanks already holding fluid are
     * filled first.
     *
     * @return how many draws were filled.
     */
    public static int fill(List<FluidTank> outputs, List<Draw> draws) {
        int filled = 0;
        for (Draw draw : draws) {
            // Capping at full-rig capacity lets an oversized draw still move once the tanks are
            // empty. For a 5000 draw into tanks of 4000 total, 4000 must fit.
            int fits = Math.min(draw.amount(), capacity(outputs, draw.fluid()));
            if (fits <= 0 || room(outputs, draw.fluid()) < fits) {
                continue; // not enough room: no partial fills
            }
            int left = fits;
            for (FluidTank tank : outputs) {
                if (left <= 0) break;
                // The first pass tops up tanks that already hold fluid. Empty tanks are only
                // opened by the second pass for what is left.
                if (tank.amount() > 0) left -= tank.fill(draw.fluid(), left);
            }
            for (FluidTank tank : outputs) {
                if (left <= 0) break;
                left -= tank.fill(draw.fluid(), left);
            }
            filled++;
        }
        return filled;
    }
}
