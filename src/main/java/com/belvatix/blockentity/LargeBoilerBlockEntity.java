package com.belvatix.blockentity;

import com.belvatix.api.TechyBalance;
import com.belvatix.block.LargeBoilerBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.compat.DataMapValues;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.BoilerScale;
import com.belvatix.machine.LargeBoilerKind;
import com.belvatix.machine.Scaled;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.space.Combustion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;

import org.jspecify.annotations.Nullable;

/**
 * A multiblock steam boiler whose tier comes from its {@link LargeBoilerKind}.
 *
 * Burning runs on the shared {@link Combustion}: fuel from the input buses charges a burn budget,
 * each tick that may burn draws from it and climbs the heat bar, and water turns to steam in
 * proportion to the heat. Below 100 heat it drinks no water at all. Tiers that can superheat
 * may be toggled to produce superheated steam instead.
 */
public class LargeBoilerBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity, Scaled {
    private static final int[] NO_SLOTS = new int[0];

    private final LargeBoilerKind kind;
    private final MultiblockController structure;

    /** 0–1000. */
    private int heat;
    /** Remaining burn budget in ticks, spent up to {@link LargeBoilerKind#burnPerTick()} per tick. */
    private int burnTicks;
    private final Combustion.Breath breath = new Combustion.Breath(false, this::setChanged);
    private int steamPerTick;
    /** Player toggle: make superheated steam instead of plain steam. */
    private boolean superheated;
    /** Scale built up from plain water; 0 when clean. */
    private int scale;
    /** Steam units left over from water already drained. */
    private int steamCredit;

    public LargeBoilerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LARGE_BOILER.get(), pos, state, 0);
        // Any other block falls back to the bronze tier.
        this.kind = state.getBlock() instanceof LargeBoilerBlock boiler
                ? boiler.kind : LargeBoilerKind.BRONZE;
        this.structure = new MultiblockController(Multiblocks.largeBoiler(kind));
    }

    @Override
    public MultiblockController structure() { return structure; }

    @Override
    public void checkStructure() {
        if (level == null) return;
        structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    /** 0–1000, where 100.0% is {@code 1000}. */
    public int heat() { return heat; }

    public int steamPerTick() { return steamPerTick; }

    public boolean superheated() { return superheated; }

    /** Flip the superheating route; false when this tier can't superheat. */
    public boolean toggleSuperheated() {
        if (!kind.canSuperheat()) return false;
        superheated = !superheated;
        setChanged();
        return true;
    }

    @Override
    protected @Nullable SoundEvent workingSound() { return SoundEvents.FURNACE_FIRE_CRACKLE; }

    @Override
    public void serverTick(ServerLevel level) {
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        steamPerTick = 0;
        List<FluidTank> outputs = formed ? structure.outputTanks(level) : List.of();
        // Each mB of superheated steam costs two units of steam.
        Fluid made = superheated
                ? ModFluids.get(FluidKind.SUPERHEATED_STEAM) : ModFluids.STEAM.get();
        int steamPerMb = superheated ? 2 : 1;
        // Room is counted in steam units, not mB: 500 mB of free superheated room is 1000 units.
        int room = FluidTank.room(outputs, made) * steamPerMb;
        boolean burning = false;
        if (formed && room > 0) {
            // Fuel is only pulled when the budget can't cover a full tick. At most one item is
            // taken per tick.
            if (burnTicks < kind.burnPerTick()) refuel(level);
            // A budget smaller than burnPerTick still burns, using only what is left.
            if (burnTicks > 0 && Combustion.mayBurn(level, worldPosition, breath,
                    Math.min(burnTicks, kind.burnPerTick()), structure.inputTanks(level))) {
                burnTicks -= Math.min(burnTicks, kind.burnPerTick());
                burning = true;
            }
        }
        // While burning, heat climbs by heatRate up to 1000. Otherwise it cools by 1 a tick, so
        // 1000 needs 900 ticks to drop below the 100 threshold.
        heat = burning ? Math.min(1000, heat + kind.heatRate) : Math.max(0, heat - 1);
        // Room in the output tanks caps the draw. Below 100 heat no water is taken.
        if (formed && heat >= 100) {
            // Multiply before dividing so low heat isn't lost to rounding. A 200-unit maximum at
            // 500 heat gives 100 before scale and balance adjust it.
            int wanted = Math.min(room, TechyBalance.scale(TechyBalance.Key.BOILER_STEAM,
                    BoilerScale.steam(kind.maxSteamPerTick() * heat / 1000, scale), 1));
            // Spend banked credit first, then drain whole mB of water for the rest.
            int fromCredit = Math.min(wanted, steamCredit);
            steamCredit -= fromCredit;
            int need = wanted - fromCredit;
            // Rounds up to whole mB: a need of 161 drains 2 mB.
            int water = drainWater(level, (need + 160 - 1) / 160);
            int fromWater = Math.min(need, water * 160); // each mB of water yields 160 steam units
            // The surplus from a whole mB is banked. Needing 200 units from 2 mB (320 units)
            // leaves 120 in credit.
            steamCredit += water * 160 - fromWater;
            int steam = (fromCredit + fromWater) / steamPerMb;
            // With superheating, 7 units make 3 mB and the odd unit is banked.
            steamCredit += (fromCredit + fromWater) % steamPerMb; // superheated remainder is banked too
            steamPerTick = steam;
            for (FluidTank output : outputs) {
                if (steam <= 0) break;
                steam -= output.fill(made, steam);
            }
        }
        setLit(burning);
        // Keeps saving while the boiler cools, since heat still changes each tick.
        changedWhile(burning || heat > 0);
    }

    /** Swallow one item from whichever input bus holds burnable fuel. */
    private void refuel(ServerLevel level) {
        for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
            List<ItemStack> stacks = bus.stacks();
            for (int slot = 0; slot < stacks.size(); slot++) {
                ItemStack fuel = stacks.get(slot);
                if (fuel.isEmpty() || !DataMapValues.isFuel(fuel)) continue;
                int duration = DataMapValues.burnTicks(fuel,
                        ResolvableInt.getFromItem(fuel, DataComponents.COOKING_FUEL, CookingFuel::burnTime,
                        getLootContext(level, fuel), 0));
                // Items that resolve to no burn time are skipped, and the next slot is tried.
                if (duration <= 0) continue;
                burnTicks += duration;
                ItemStackTemplate remainder = fuel.getCraftingRemainder();
                fuel.shrink(1);
                // A crafting remainder takes the slot only once the stack has run out.
                if (fuel.isEmpty() && remainder != null) stacks.set(slot, remainder.create());
                bus.setChanged();
                return;
            }
        }
    }

    /** Drain up to {@code amount} mB of water or distilled water; plain water builds scale. */
    private int drainWater(ServerLevel level, int amount) {
        int got = 0;
        for (FluidTank tank : structure.inputTanks(level)) {
            if (tank.fluid().isSame(Fluids.WATER)) {
                int plain = tank.drain(amount - got);
                got += plain;
                // Scale grows with each drain of plain water.
                scale = BoilerScale.grow(scale, BoilerScale.added(true, plain, false));
            } else if (tank.fluid().isSame(ModFluids.get(FluidKind.DISTILLED_WATER))) {
                got += tank.drain(amount - got); // distilled water leaves no scale
            }
            // Tanks are drained in order until the request is met; a short total simply yields
            // less steam.
            if (got >= amount) break;
        }
        return got;
    }

    @Override
    public int scale() { return scale; }

    @Override
    public void descale() {
        scale = 0;
        setChanged();
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed())
            return Component.translatable("message.belvatix.multiblock_incomplete");
        if (breath.starved())
            return Component.translatable("message.belvatix.no_oxygen_to_burn");
        return Component.translatable(superheated
                        ? "message.belvatix.large_boiler_superheated_status" : "message.belvatix.large_boiler_status",
                heat * 100 / 1000, steamPerTick);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
        // Only show the scale once some has built up.
        if (scale > 0) lines.add(Component.translatable("hud.belvatix.boiler_scale",
                BoilerScale.percent(scale), BoilerScale.outputPercent(scale)));
    }

    // The buses are the interface — no slot of the controller accepts anything directly.

    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return false; }
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }

    protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return null; }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        breath.load(input);
        heat = input.getIntOr("heat", 0);
        // Credit is saved so leftover steam from drained water survives a reload.
        steamCredit = input.getIntOr("steam_credit", 0);
        burnTicks = input.getIntOr("burn_ticks", 0);
        superheated = input.getBooleanOr("superheated", false);
        scale = input.getIntOr("scale", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        breath.save(output);
        output.putInt("heat", heat);
        output.putInt("steam_credit", steamCredit);
        output.putInt("burn_ticks", burnTicks);
        output.putBoolean("superheated", superheated);
        output.putInt("scale", scale);
    }

    @Override
    public int pollutionPerSecond() { return kind.pollutionPerSecond(); }
}
