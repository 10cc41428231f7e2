package com.belvatix.bio;

import com.belvatix.api.TechyBalance;
import com.belvatix.energy.VoltageTier;
import com.belvatix.farm.FarmControllerBlockEntity;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.multiblock.BusOutput;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The bacterial vat. A culture item in the input bus ferments in its nutrient fluid each cycle,
 * making items and fluids; the culture item is used up after a number of cycles or when it reverts
 * to its parent culture.
 */
public class BacterialVatBlockEntity extends FarmControllerBlockEntity {
    /**
     * Counts finished cycles for cycleCulture. It is reset to 0 when the item is used up or the
     * culture changes.
     */
    private int cultureCycles;
    /** The culture {@link #cultureCycles} is counting for. */
    private @Nullable Culture cycleCulture;

    public BacterialVatBlockEntity(BlockPos pos, BlockState state) {
        super(BioBlocks.BACTERIAL_VAT_ENTITY.get(), pos, state, BioBlocks.BACTERIAL_VAT_PATTERN.get());
    }

    @Override
    protected VoltageTier minTier() {
        return VoltageTier.EV;
    }

    @Override
    protected int euPerTick() {
        return BioBalance.VAT_EU;
    }

    @Override
    protected int cycleTicks(ServerLevel level) {
        return BioBalance.VAT_CYCLE;
    }

    /** The culture in the input bus, if any input is a culture item. */
    public @Nullable Culture culture(ServerLevel level) {
        // The first culture item in input order decides the culture, and later stacks are ignored.
        for (ItemStack stack : inputs(level)) {
            for (Culture culture : Culture.values()) {
                if (!stack.isEmpty() && stack.is(BioBlocks.culture(culture))) {
                    return culture;
                }
            }
        }
        return null;
    }

    /** Scales an output amount by the bio yield setting. */
    private static int scaled(int amount) {
        return TechyBalance.scale(TechyBalance.Key.BIO_YIELD, amount, 1);
    }

    /** A culture cycle's item outputs: fertilizer and the culture's made item, if any. */
    private static List<ItemStack> items(Culture culture) {
        List<ItemStack> items = new ArrayList<>();
        if (culture.fertilizer > 0) {
            items.add(new ItemStack(PowerRegistry.FERTILIZER.get(), scaled(culture.fertilizer)));
        }
        if (culture.madeItem != null) {
            // madeItem is a path in the belvatix namespace.
            items.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("belvatix", culture.madeItem)),
                    scaled(culture.madeCount)));
        }
        return items;
    }

    /** Whether a culture with a parent reverts on this roll (a 4% chance). */
    public static boolean reverts(Culture culture, double roll) {
        // The roll is a value in [0, 1). A culture without a parent never reverts.
        return culture.parent != null && roll < 0.04;
    }

    /**
     * The culture cycle's item outputs plus the parent a revert would add. The bus check runs
     * this worst case, so a cycle that cannot fit never draws its nutrient.
     */
    private static List<ItemStack> itemsWithRoom(Culture culture) {
        List<ItemStack> items = new ArrayList<>(items(culture));
        if (culture.parent != null) {
            items.add(new ItemStack(BioBlocks.culture(culture.parent)));
        }
        return items;
    }

    @Override
    protected @Nullable Component ready(ServerLevel level) {
        Culture culture = culture(level);
        if (culture == null) {
            return Component.translatable("message.belvatix.vat_no_culture");
        }
        Fluid nutrient = ModFluids.get(culture.nutrient);
        if (fluid(level, nutrient) < culture.nutrientAmount) {
            return Component.translatable("message.belvatix.vat_needs_nutrient", culture.nutrientAmount,
                    nutrient.getFluidType().getDescription());
        }
        // Both checks only simulate. The item check includes the parent a revert might add, so a
        // cycle that reverts still fits.
        if (!fluidsFit(level, culture, true) || !BusOutput.put(structure.outputBuses(level), itemsWithRoom(culture), true)) {
            return Component.translatable("message.belvatix.farm_output_full");
        }
        return null;
    }

    @Override
    protected @Nullable List<ItemStack> harvest(ServerLevel level) {
        Culture culture = culture(level);
        // ready is run again so nutrient is never drained for a cycle whose outputs or nutrient
        // are missing.
        if (culture == null || ready(level) != null) {
            return null;
        }
        drainFluid(level, ModFluids.get(culture.nutrient), culture.nutrientAmount);
        // Fills the tanks for real. ready has just simulated the same fill against the same tank
        // state.
        fluidsFit(level, culture, false);
        List<ItemStack> made = new ArrayList<>(items(culture));
        // A culture item is used up after sixteen cycles or when it reverts. Switching cultures
        // restarts the count.
        if (cycleCulture != null && cycleCulture != culture) {
            cultureCycles = 0;
        }
        cycleCulture = culture;
        boolean reverted = reverts(culture, level.getRandom().nextDouble());
        if (reverted) {
            made.add(new ItemStack(BioBlocks.culture(culture.parent)));
        }
        // A revert uses up the item at once. Short-circuiting then skips the increment, and the
        // count is reset anyway. Otherwise the item is used up on cycle 16.
        if (reverted || ++cultureCycles >= BioBalance.CULTURE_CYCLES) {
            cultureCycles = 0;
            for (ItemStack stack : inputs(level)) {
                // Only one item of the first matching stack is used. Every input bus is marked
                // changed, since the stack's bus is not tracked.
                if (stack.is(BioBlocks.culture(culture))) {
                    stack.shrink(1);
                    structure.inputBuses(level).forEach(bus -> bus.setChanged());
                    break;
                }
            }
        }
        return made;
    }

    /**
     * Whether every fluid output fits the output tanks, spreading each fluid over empty tanks and
     * tanks of the same fluid in order. Fills the tanks unless simulating.
     */
    private boolean fluidsFit(ServerLevel level, Culture culture, boolean simulate) {
        List<FluidTank> hatches = structure.outputTanks(level);
        Fluid[] holds = new Fluid[hatches.size()];
        int[] room = new int[hatches.size()];
        for (int i = 0; i < hatches.size(); i++) {
            FluidTank tank = hatches.get(i);
            // An empty tank counts as holding no fluid, so any output fluid may go into it.
            holds[i] = tank.amount() > 0 ? tank.fluid() : null;
            room[i] = tank.capacity() - tank.amount();
        }
        for (Culture.FluidMade made : culture.fluids) {
            Fluid fluid = ModFluids.get(made.kind());
            int left = scaled(made.amount());
            // Tanks are filled in list order. A tank given one output fluid earlier in this call
            // is skipped by later, different fluids.
            for (int i = 0; i < hatches.size() && left > 0; i++) {
                if (holds[i] != null && !holds[i].isSame(fluid)) {
                    continue;
                }
                int put = Math.min(left, room[i]);
                if (put > 0) {
                    holds[i] = fluid;
                    room[i] -= put;
                    left -= put;
                    if (!simulate) {
                        hatches.get(i).fill(fluid, put);
                    }
                }
            }
            // When not simulating, tanks before this point may already be filled. Callers simulate
            // first so this is not reached mid-fill.
            if (left > 0) {
                return false;
            }
        }
        return true;
    }

    /** Cycles counted for the current culture. */
    public int cultureCycles() {
        return cultureCycles;
    }

    /** The cycles counted for a specific culture; a culture other than the one being counted gets zero. */
    public int cultureCycles(Culture culture) {
        // With no culture counted yet, the stored count is returned as it is.
        return cycleCulture == null || cycleCulture == culture ? cultureCycles : 0;
    }

    @Override
    protected long savedStamp() {
        // Mixing in the count and culture makes either change alter the stamp. -1 keeps "no
        // culture" apart from ordinal 0.
        return super.savedStamp() * 31L + cultureCycles * 7L + (cycleCulture == null ? -1 : cycleCulture.ordinal());
    }

    @Override
    public void addInfo(List<Component> lines) {
        super.addInfo(lines);
        if (level instanceof ServerLevel server) {
            Culture culture = culture(server);
            if (culture != null) {
                lines.add(Component.translatable("message.belvatix.vat_culture",
                        Component.translatable("item.belvatix." + culture.id), BioBalance.CULTURE_CYCLES - cultureCycles(culture)));
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        cultureCycles = input.getIntOr("culture_cycles", 0);
        // An unknown or missing id leaves cycleCulture null.
        cycleCulture = input.getString("culture_cycles_of")
                .flatMap(id -> Arrays.stream(Culture.values()).filter(c -> c.id.equals(id)).findFirst())
                .orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("culture_cycles", cultureCycles);
        // The key is left out when null, which loading reads back as null.
        if (cycleCulture != null) {
            output.putString("culture_cycles_of", cycleCulture.id);
        }
    }
}
