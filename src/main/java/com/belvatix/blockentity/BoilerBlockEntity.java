package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyBalance;
import com.belvatix.block.SmallCoalBoilerBlock;
import com.belvatix.compat.DataMapValues;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.Sunlight;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.BoilerKind;
import com.belvatix.machine.BoilerScale;
import com.belvatix.machine.HeatAcceptor;
import com.belvatix.machine.Scaled;
import com.belvatix.menu.BoilerMenu;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.space.Combustion;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/**
 * The boiler family (see {@link BoilerKind}). Fuel heats a store of water, which raises steam once
 * hot enough; the steam is pushed into the {@link com.belvatix.fluid.FluidNet}. Solar variants
 * skip the fuel step and heat in sunlight; the lava kind burns lava from its own tank.
 *
 * <p>Water enters as a fluid ({@link #waterTank}).
 */
public class BoilerBlockEntity extends MachineBlockEntity implements Scaled, HeatAcceptor {

    /**
     * Index of the only item slot. The constructor creates one slot, and every face exposes it.
     */
    public static final int FUEL = 0;
    private static final int[] FUEL_SLOTS = {FUEL};

    /**
     * Ticks left on the current burn. It counts down only while the fire is actually burning.
     */
    private int burnTime;
    /**
     * Length of the current burn, kept so the menu can show progress against burnTime.
     */
    private int burnTotal;
    /** Water heat, 0..1000. */
    private int heat;
    /** Steam accumulated since the last drop of water was consumed. */
    private int steamSinceLastWater;
    /**
     * Set when boil() runs at 100+ heat with no water, and cleared once heat drops below 100.
     * Water poured in while it is set is what triggers the explosion check.
     */
    private boolean dry;

    private final FluidTank water = new FluidTank(
        16000, f -> f.isSame(Fluids.WATER) || f.isSame(ModFluids.get(FluidKind.DISTILLED_WATER)), true, false,
        this::setChanged
    ) {
        @Override
        protected void onContentsChanged(int slot, FluidStack prior) {
            // Water poured into a hot, dry vessel: explode if explosions are enabled,
            // otherwise the vessel just cools down and is no longer dry.
            if (
                prior.isEmpty()
                && getAmountAsInt(0) > 0
                && dry
                && heat >= 100
            ) {
                // The explosion waits for the start of the next server tick instead of happening
                // inside this tank callback.
                if (TechyConfig.explosions()) pendingExplosion = true;
                else {
                    dry = false;
                    heat = 0;
                }
            }
            BoilerBlockEntity.this.setChanged();
        }
    };
    private final FluidTank steam = new FluidTank(
        16000, f -> f.isSame(ModFluids.STEAM.get()), false, true, this::setChanged
    );
    /** The lava kind's fuel tank, filled from lava buckets. */
    private final FluidTank lava = new FluidTank(16000, f -> f.isSame(Fluids.LAVA), true, false, this::setChanged);
    /**
     * Consumed first thing in serverTick, which then skips the rest of that tick.
     */
    private boolean pendingExplosion;
    private final BoilerKind kind;
    /** Water + steam, plus the lava tank for the lava kind. */
    private final ResourceHandler<FluidResource> fluids;

    /**
     * Menu sync values. Burn times are clamped to Short.MAX_VALUE because container data travels
     * as shorts. Heat (≤1000) and the 16000 mB tanks already fit.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> Math.min(burnTime, Short.MAX_VALUE);
                case 1 -> Math.min(burnTotal, Short.MAX_VALUE);
                case 2 -> heat;
                case 3 -> water.amount();
                case 4 -> steam.amount();
                case 5 -> dry ? 1 : 0;
                case 6 -> breath.starved() ? 1 : 0;
                default -> 0;
            };
        }

        // Read-only: the menu cannot write values back.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 7;
        }
    };

    public BoilerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BOILER.get(), pos, state, 1);
        // The block must be a SmallCoalBoilerBlock, or this cast throws.
        this.kind = ((SmallCoalBoilerBlock) state.getBlock()).kind;
        // The lava kind exposes its lava tank too; every other kind is water+steam only.
        this.fluids = kind == BoilerKind.LAVA
            ? new CombinedResourceHandler<>(water, steam, lava)
            : new CombinedResourceHandler<>(water, steam);
    }

    /** The water tank. */
    public ResourceHandler<FluidResource> waterTank() {
        return water;
    }

    /**
     * Fuel-burning boilers where combustion needs oxygen also expose the {@link #breath} tank.
     * Others expose just their own fluid tanks.
     */
    public ResourceHandler<FluidResource> fluidHandler() {
        // Checked on every call, so the handler handed out can change with the level. The combined
        // handler is built once and then reused.
        if (burnsFuel() && level != null && Combustion.needsOxygen(level)) {
            if (withBreath == null) {
                withBreath = new CombinedResourceHandler<>(fluids, breath.tank());
            }
            return withBreath;
        }
        return fluids;
    }

    private ResourceHandler<FluidResource> withBreath;

    private final Combustion.Breath breath =
        new Combustion.Breath(true, this::setChanged);
    /** Heat was supplied from below this tick. */
    private boolean heatedFromBelow;
    private int scale;

    /** Scale built up by boiling. */
    @Override
    public int scale() {
        return scale;
    }

    @Override
    public void descale() {
        scale = 0;
        setChanged();
    }

    private boolean burnsFuel() {
        return !kind.solar && kind != BoilerKind.LAVA;
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.FURNACE_FIRE_CRACKLE;
    }

    @Override
    public void serverTick(ServerLevel level) {
        if (pendingExplosion) {
            explode(level);
            return;
        }
        // Snapshots used at the end of the tick to decide whether anything changed.
        int heatBefore = heat;
        int steamBefore = steam.amount();

        // Poured first, so lava from a bucket can start a new heat cycle in the same tick.
        if (kind == BoilerKind.LAVA) pourLavaBucket();
        // ── Fuel → heat (skipped by solar variants / when the vessel is full of steam) ──
        if (!kind.solar && burnTime <= 0 && steam.amount() < steam.capacity()) {
            if (kind == BoilerKind.LAVA) {
                // 10 mB feeds 200 ticks, so a full 16000 mB tank lasts 1600 cycles, or 320000
                // ticks.
                if (lava.amount() >= 10) { // 10 mB of lava feeds one heat cycle
                    lava.drain(10);
                    burnTotal = burnTime = 200;
                }
            } else {
                ItemStack fuel = items.get(FUEL);
                // A non-fuel item gives 0 and is left in the slot.
                int t = fuel.isEmpty() ? 0 : burnDuration(level, fuel);
                if (t > 0) {
                    burnTotal = burnTime = t;
                    consumeFuel(fuel);
                }
            }
        }

        // Full of steam: close the drafts and bank the fuel for later.
        boolean full = !kind.solar && burnTime > 0 && steam.amount() >= steam.capacity();
        // Fuel burns only where combustion is possible; a banked fire counts as lit.
        boolean flame =
            burnTime > 0
            && (full || !burnsFuel() || Combustion.mayBurn(level, worldPosition,
                breath, 1, List.of()));
        // If flame is true, the short-circuit skips takeHeatFromBelow, so the latch is only read
        // and cleared on ticks without flame.
        boolean heating =
            kind.solar ? inSunlight(level) : flame || takeHeatFromBelow();
        // While full, burnTime is not spent and heat neither rises nor decays.
        if (!full) {
            if (heating) {
                // Heat from below or sunlight never uses up burnTime. The lava kind's burn does
                // count down, since its flame skips the combustion check.
                if (!kind.solar && flame) burnTime--;
                heat = Math.min(1000, heat + kind.heatRate);
            } else if (heat > 0 && level.getGameTime() % 2 == 0) {
                heat--;
            }
        }

        // ── Boil ──
        if (heat >= 100) boil();
        else dry = false;

        pushSteam(level);
        setLit(heating && !full);
        // Keep syncing while heating or while heat or steam change.
        changedWhile(heating || heat != heatBefore || steam.amount() != steamBefore);
    }

    /** Convert water to steam at a heat-scaled rate. */
    private void boil() {
        int water = this.water.amount();
        if (water <= 0) {
            dry = true; // heating an empty tank: nothing to make steam with
            return;
        }
        dry = false;

        // Integer rate scaled by heat, never below 1. For example, maxSteamPerTick 40 at heat 500
        // gives 20.
        int steamPerTick = Math.max(1, kind.maxSteamPerTick * heat / 1000);
        // Apply scale, then the balance multiplier.
        steamPerTick = BoilerScale.steam(steamPerTick, scale);
        steamPerTick = TechyBalance.scale(TechyBalance.Key.BOILER_STEAM, steamPerTick, 1);
        // Whether the feed is plain water, for scale buildup.
        boolean raw = this.water.fluid().isSame(Fluids.WATER);

        // This can be less than steamPerTick when the steam tank is nearly full. Only what was
        // actually made counts toward water use.
        int made = steam.fill(ModFluids.STEAM.get(), steamPerTick);
        steamSinceLastWater += made;

        // 160 mB of steam per mB of water consumed.
        int waterToConsume = Math.min(water, steamSinceLastWater / 160);
        if (waterToConsume > 0) {
            steamSinceLastWater -= waterToConsume * 160;
            this.water.drain(waterToConsume);
        }
        scale = BoilerScale.grow(scale,
            BoilerScale.added(raw, waterToConsume, kind.solar));
    }

    /** No fire and nothing to light one with: heat from below is welcome. */
    @Override
    public boolean wantsHeat() {
        // No outside heat is wanted by solar kinds, by a boiler already burning, or by one whose
        // steam tank is full.
        if (kind.solar || burnTime > 0 || steam.amount() >= steam.capacity()) return false;
        // The lava kind wants heat only when it holds less than one 10 mB cycle.
        if (kind == BoilerKind.LAVA) return lava.amount() < 10;
        ItemStack fuel = items.get(FUEL);
        // Off the server the fuel cannot be measured, so it counts as unusable.
        return fuel.isEmpty() || !(level instanceof ServerLevel server) || burnDuration(server, fuel) <= 0;
    }

    /** Latch: heated from below this tick. Cleared (and used) by the tick's heat gain. */
    @Override
    public void acceptHeat() {
        heatedFromBelow = true;
    }

    private boolean takeHeatFromBelow() {
        // Read-and-clear, so one acceptHeat call heats at most one tick.
        boolean heated = heatedFromBelow;
        heatedFromBelow = false;
        return heated;
    }

    /** Test seam: set the scale directly. */
    public void setScaleForTesting(int value) {
        scale = value;
    }

    public int burnTimeLeft() {
        return burnTime;
    }

    /** Test seam: skip real warm-up. */
    public void heatForTesting() {
        heat = 1000;
    }

    /** Test seam: direct access to the steam tank. */
    public FluidTank steamTankForTesting() {
        return steam;
    }

    /** Solar variants need an open sky, daylight and no rain. */
    private boolean inSunlight(ServerLevel level) {
        // The heightmap gives the first free Y above the highest blocking block. A boiler at y=64
        // with nothing above it gives 65 = y + 1.
        boolean openSky =
            level.getHeight(Heightmap.Types.MOTION_BLOCKING, worldPosition.getX(), worldPosition.getZ())
                <= worldPosition.getY() + 1;
        return openSky && Sunlight.bright(level)
            && !level.isRainingAt(worldPosition.above());
    }

    /** The lava kind drinks lava buckets: 1000 mB into the tank, an empty bucket back in its fuel slot. */
    private void pourLavaBucket() {
        ItemStack held = items.get(FUEL);
        // Needs a full 1000 mB of room. With more than 15000 mB stored, the bucket waits in the
        // slot.
        if (!held.is(Items.LAVA_BUCKET) || lava.capacity() - lava.amount() < 1000) return;
        lava.fill(Fluids.LAVA, 1000);
        // The whole slot is replaced with one empty bucket, which canTakeItemThroughFace then lets
        // out.
        items.set(FUEL, new ItemStack(Items.BUCKET));
    }

    public FluidTank lavaTank() {
        return lava;
    }

    public BoilerKind kind() {
        return kind;
    }

    /** The safety readout the HUD shows: danger, low water, safe or cold. */
    public Component safety() {
        // 100 heat is the boiling threshold used by boil().
        boolean abusive = heat >= 100;
        if (dry && abusive) return Component.translatable("hud.belvatix.boiler_danger").withStyle(
            ChatFormatting.RED);
        // Boiling with under 2000 mB of water reads as a warning.
        if (abusive && water.amount() < 2000)
            return Component.translatable("hud.belvatix.boiler_low").withStyle(
                ChatFormatting.GOLD);
        return Component.translatable(abusive ? "hud.belvatix.boiler_safe" : "hud.belvatix.boiler_cold")
            .withStyle(ChatFormatting.GREEN);
    }

    /** Push the steam buffer into attached pipes. */
    private void pushSteam(ServerLevel level) {
        // The tank is drained by the amount the net reports for the push.
        steam.drain(FluidNet.get(level).push(level, worldPosition, ModFluids.STEAM.get(), steam.amount()));
    }

    private void explode(Level level) {
        pendingExplosion = false;
        var pos = worldPosition;
        // When blowUp returns false the boiler survives, so it is reset to cold and not dry.
        if (!TechyEvents.blowUp(level, pos, 3.0F)) {
            heat = 0;
            dry = false;
            setChanged();
        }
    }

    /** Burn ticks an item provides; 0 if it isn't fuel. */
    public int burnTicks(ItemStack fuel) {
        // Returns 0 on the client and for an empty stack.
        return level instanceof ServerLevel server && !fuel.isEmpty() ? burnDuration(server, fuel) : 0;
    }

    /** Burn ticks an item provides: the data map's value, with the item's cooking-fuel length as fallback. */
    private int burnDuration(ServerLevel level, ItemStack fuel) {
        return DataMapValues.burnTicks(fuel,
            ResolvableInt.getFromItem(fuel, DataComponents.COOKING_FUEL, CookingFuel::burnTime,
                getLootContext(level, fuel), 0));
    }

    private void consumeFuel(ItemStack fuel) {
        // Some fuels leave something behind (bucket of lava leaves a bucket).
        ItemStackTemplate leftover = fuel.getCraftingRemainder();
        fuel.shrink(1);
        // A leftover is placed only when the last item has been used up.
        if (fuel.isEmpty() && leftover != null) items.set(FUEL, leftover.create());
    }

    @Override
    public void addInfo(List<Component> lines) {
        upgradeInfo(lines);
        // heat out of 1000 reads as % for the HUD.
        lines.add(Component.translatable("hud.belvatix.heat", heat * 100 / 1000));
        var starved = Combustion.reason(breath);
        if (starved != null) lines.add(starved);
        lines.add(InfoProvider.fluid(water));
        lines.add(InfoProvider.fluid(steam));
        if (kind == BoilerKind.LAVA) lines.add(InfoProvider.fluid(lava));
        if (scale > 0) lines.add(Component.translatable("hud.belvatix.boiler_scale",
            BoilerScale.percent(scale),
            BoilerScale.outputPercent(scale)));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return FUEL_SLOTS;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Solar kinds accept nothing; the lava kind accepts only lava buckets.
        if (kind.solar) return false; // solar takes no fuel
        if (kind == BoilerKind.LAVA) return stack.is(Items.LAVA_BUCKET);
        return DataMapValues.isFuel(stack);
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    /**
     * This lets emptied buckets out while keeping fuel in.
     */
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Only non-fuel (such as emptied buckets) can be taken out.
        return !DataMapValues.isFuel(stack);
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new BoilerMenu(containerId, inventory, this, data);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        breath.load(input);
        water.deserialize(input.childOrEmpty("water"));
        burnTime = input.getIntOr("burn_time", 0);
        burnTotal = input.getIntOr("burn_total", 0);
        heat = input.getIntOr("heat", 0);
        // The stored amount is clamped to the tank's capacity.
        steam.setContents(ModFluids.STEAM.get(),
            Math.min(steam.capacity(), input.getIntOr("steam", 0)));
        steamSinceLastWater = input.getIntOr("steam_since_water", 0);
        dry = input.getBooleanOr("dry", false);
        scale = input.getIntOr("scale", 0);

        lava.deserialize(input.childOrEmpty("lava"));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        breath.save(output);
        output.putInt("burn_time", burnTime);
        output.putInt("burn_total", burnTotal);
        output.putInt("heat", heat);
        output.putInt("steam", steam.amount());
        output.putInt("steam_since_water", steamSinceLastWater);
        output.putBoolean("dry", dry);
        output.putInt("scale", scale);
        water.serialize(output.child("water"));
        lava.serialize(output.child("lava"));
    }

    @Override
    public int pollutionPerSecond() {
        // Solar vents nothing; a burning boiler emits by kind.
        if (kind.solar) return 0;
        // Small coal emits 20; every other burning kind emits 40, the lava kind included.
        return kind == BoilerKind.SMALL_COAL ? 20 : 40;
    }
}
