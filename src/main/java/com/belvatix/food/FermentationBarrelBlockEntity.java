package com.belvatix.food;

import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.hearth.HearthBlocks;
import com.belvatix.registry.ModDataComponents;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

import org.jspecify.annotations.Nullable;

public class FermentationBarrelBlockEntity extends BlockEntity {

    /**
     * MAX_BARK × MB_PER_BARK (8 × 1000) equals this, so a full tank of water can always be
     * steeped.
     */
    public static final int CAPACITY = 8000;
    /** Ticks for a juice or wort to turn into its drink. */
    public static final int TO_DRINK = 12000;
    /** Ticks for a drink to turn into vinegar. */
    public static final int TO_VINEGAR = 24000;
    /** Ticks for bark to steep water into tannin (5 min). */
    public static final int TO_TANNIN = 6000;
    /** Water in mB that one bark steeps. */
    public static final int MB_PER_BARK = 1000;
    /** Most bark the barrel holds; enough for a full tank of water. */
    public static final int MAX_BARK = 8;

    /**
     * What each fermenting liquid turns into. Water steeps into tannin
     * separately; vinegar and tannin do not change further.
     */
    public static final Map<FluidKind, FluidKind> NEXT = Map.of(
        FluidKind.APPLE_JUICE, FluidKind.CIDER,
        FluidKind.BERRY_JUICE, FluidKind.BERRY_WINE,
        FluidKind.WORT, FluidKind.BEER,
        FluidKind.CIDER, FluidKind.VINEGAR,
        FluidKind.BERRY_WINE, FluidKind.VINEGAR,
        FluidKind.BEER, FluidKind.VINEGAR);

    private final FluidTank tank;
    private int age;
    /**
     * The fluid that age is counting for. When the tank's fluid differs from this, age restarts at
     * zero.
     */
    private Fluid aging = Fluids.EMPTY;
    /** Bark currently steeping in the tank. */
    private int bark;

    public FermentationBarrelBlockEntity(BlockPos pos, BlockState state) {
        super(FoodBlocks.FERMENTATION_BARREL_ENTITY.get(), pos, state);
        tank = new FluidTank(CAPACITY, FermentationBarrelBlockEntity::fits,
            true, true, this::setChanged);
    }

    /** Fluids the barrel accepts. */
    private static boolean fits(Fluid fluid) {
        // Water is accepted alongside every fermenting kind and both end products, vinegar and
        // tannin.
        var kind = ModFluids.kindOf(fluid);
        return fluid.isSame(Fluids.WATER)
            || (kind != null
            && (NEXT.containsKey(kind) || kind == FluidKind.VINEGAR || kind == FluidKind.TANNIN));
    }

    public int bark() {
        return bark;
    }

    /**
     * Adds one bark. Returns false if the barrel already holds {@link #MAX_BARK}.
     */
    public boolean addBark() {
        if (bark >= MAX_BARK) {
            return false;
        }
        bark++;
        setChanged();
        return true;
    }

    /** Bark the current water needs: one per started {@link #MB_PER_BARK}, at least one. */
    public int barkNeeded() {
        // Rounds up per started 1000 mB: 2500 mB needs (2500 + 999) / 1000 = 3 bark, and an empty
        // tank still reports 1.
        return Math.max(1, (tank.amount() + MB_PER_BARK - 1) / MB_PER_BARK);
    }

    /** Whether the tank holds water with enough bark to steep it. */
    private boolean steeping() {
        return tank.amount() > 0 && tank.fluid().isSame(Fluids.WATER) && bark >= barkNeeded();
    }

    public FluidTank tank() {
        return tank;
    }

    public int age() {
        return age;
    }

    /** Ticks until the next stage, -1 when inert. */
    public int ticksLeft() {
        // Covers the empty or non-water case. Inert kinds give -1, and a stage already due clamps
        // to 0.
        if (tank.amount() <= 0 || !tank.fluid().isSame(Fluids.WATER)) {
            var kind = ModFluids.kindOf(tank.fluid());
            if (tank.amount() <= 0 || kind == null || !NEXT.containsKey(kind)) {
                return -1;
            }
            return Math.max(0, stage(kind) - age);
        }
        // Water gives -1 while short on bark, which the block reads as "needs bark".
        return steeping() ? Math.max(0, TO_TANNIN - age) : -1;
    }

    /** Turning into vinegar takes {@link #TO_VINEGAR}; every other stage {@link #TO_DRINK}. */
    private static int stage(FluidKind from) {
        return NEXT.get(from) == FluidKind.VINEGAR ? TO_VINEGAR : TO_DRINK;
    }

    public void serverTick() {
        var fluid = tank.fluid();
        // An empty tank clears the progress, so a refill always starts from zero.
        if (tank.amount() <= 0) {
            age = 0;
            aging = Fluids.EMPTY;
            return;
        }
        // This is a reference comparison. Any swap of fluid, for example through pipes, restarts
        // the count.
        if (fluid != aging) {
            aging = fluid;
            age = 0;
        }
        if (fluid.isSame(Fluids.WATER)) {
            // Water steeps to tannin.
            steep();
            return;
        }
        var kind = ModFluids.kindOf(fluid);
        if (kind == null || !NEXT.containsKey(kind)) {
            return;
        }
        // The amount is kept, and age resets so the next stage counts from zero. Apple juice
        // reaches vinegar after 12000 + 24000 ticks.
        if (++age >= stage(kind)) {
            var next = ModFluids.get(NEXT.get(kind));
            tank.setContents(next, tank.amount());
            aging = next;
            age = 0;
        }
        // The entity is flagged for saving every 200 ticks, not every tick. Age is 0 right after a
        // conversion, so that tick is always flagged.
        if (age % 200 == 0) {
            setChanged();
        }
    }

    /**
     * Once aged, turns the water into tannin and uses up
     * {@link #barkNeeded()} bark. Short on bark, the water just sits.
     */
    private void steep() {
        // Too little bark resets age, so steeping starts over once bark is topped up.
        if (!steeping()) {
            age = 0;
            return;
        }
        if (++age >= TO_TANNIN) {
            // Only the needed bark is used and any extra stays. For example, 8 bark with 3000 mB
            // of water leaves 5.
            bark -= barkNeeded();
            var tannin = ModFluids.get(FluidKind.TANNIN);
            tank.setContents(tannin, tank.amount());
            aging = tannin;
            age = 0;
            setChanged();
        }
        if (age % 200 == 0) {
            setChanged();
        }
    }

    /**
     * What this barrel's liquid becomes once it is ready; null when
     * the barrel is inert. Water without bark answers null too — it
     * never goes ready, it waits.
     */
    public @Nullable Fluid next() {
        if (tank.amount() <= 0) {
            return null;
        }
        if (tank.fluid().isSame(Fluids.WATER)) {
            return steeping() ? ModFluids.get(FluidKind.TANNIN) : null;
        }
        var kind = kind();
        return kind != null && NEXT.containsKey(kind) ? ModFluids.get(NEXT.get(kind)) : null;
    }

    /** Runs the given number of server ticks at once. */
    public void ageBy(int ticks) {
        // Each step is a full serverTick(), so stages chain just as in live ticking. A ticks value
        // of zero or less does nothing.
        for (int i = 0; i < ticks; i++) {
            serverTick();
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or unknown id loads as EMPTY, and an empty tank is given amount 0.
        var fluid = input.getString("fluid").map(Identifier::tryParse)
            .map(BuiltInRegistries.FLUID::getValue).orElse(Fluids.EMPTY);
        tank.setContents(fluid, fluid == Fluids.EMPTY ? 0 : input.getIntOr("amount", 0));
        age = input.getIntOr("age", 0);
        // This matches aging to the loaded fluid so the first tick keeps the saved age.
        aging = fluid;
        bark = input.getIntOr("bark", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Nothing is written for an empty tank; loading that gives EMPTY with age 0.
        if (tank.amount() > 0) {
            output.putString("fluid",
                BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
            output.putInt("amount", tank.amount());
            output.putInt("age", age);
        }
        if (bark > 0) {
            output.putInt("bark", bark);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Give the stored bark back when the barrel is removed.
        if (level != null && bark > 0) {
            Block.popResource(level, pos,
                new ItemStack(HearthBlocks.TREE_BARK.get(), bark));
        }
        bark = 0;
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        var content = components.getOrDefault(ModDataComponents.FLUID_CONTENT.get(),
            SimpleFluidContent.EMPTY);
        // Item contents the barrel would not accept are ignored, along with their age.
        if (content.isEmpty() || !fits(content.getFluid())) {
            return;
        }
        // Item contents are capped at CAPACITY.
        tank.setContents(content.getFluid(), Math.min(CAPACITY, content.getAmount()));
        // As in loading, setting aging here keeps the restored age from being reset on the first
        // tick.
        aging = tank.fluid();
        age = components.getOrDefault(ModDataComponents.FERMENT_AGE.get(), 0);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // An empty barrel gives its item no fluid or age components.
        if (tank.amount() <= 0) {
            return;
        }
        components.set(ModDataComponents.FLUID_CONTENT.get(),
            SimpleFluidContent.copyOf(new FluidStack(tank.fluid(), tank.amount())));
        // An age of 0 is left out, since applying the components defaults it to 0.
        if (age > 0) {
            components.set(ModDataComponents.FERMENT_AGE.get(), age);
        }
    }

    /** The liquid kind this barrel is brewing, null when empty. */
    public @Nullable FluidKind kind() {
        return tank.amount() <= 0 ? null : ModFluids.kindOf(tank.fluid());
    }
}
