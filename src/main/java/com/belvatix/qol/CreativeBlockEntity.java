/*
 * Holds the settings of one creative source and produces its output on each server tick. The
 * energy kind sends into EnergyNet every tick and records the units sent. The tank kind pushes its
 * fluid through FluidNet on all six sides every PUSH_INTERVAL ticks. The chest kind moves items
 * from its own endless handler into neighbouring item handlers on that same interval. The kind is
 * read from the block, so one entity type serves all three, and the handlers read the setting
 * through a supplier on every call, so a change takes effect without rebuilding them. Tier, amps,
 * fluid and item are saved; the sent count is not.
 */
package com.belvatix.qol;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidNet;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * The configured endless source behind {@link CreativeBlock}. Settings survive
 * in NBT.
 */
public class CreativeBlockEntity extends BlockEntity implements EnergySource, InfoProvider {
    /** Selectable wire amps, cycled by sneak-use. */
    public static final int[] AMPS = {1, 2, 4, 8, 16, 64, 256};
    /** Outputs are pushed every this many ticks. */
    public static final int PUSH_INTERVAL = 4;
    /** Items pushed per chest per push. */
    public static final int ITEMS_PER_PUSH = 64;
    /** Fluid per neighbour per push. */
    public static final int MB_PER_PUSH = 64_000;
    /** "Infinite" amount and capacity reported by the handlers. */
    public static final int ENDLESS = Integer.MAX_VALUE;

    private VoltageTier tier = VoltageTier.LV;
    private int amps = 1;
    private Fluid fluid = Fluids.EMPTY;
    private ItemResource item = ItemResource.EMPTY;

    /**
     * Written only by the ENERGY branch of serverTick and never saved, so it is zero again after a
     * reload.
     */
    private long sent;

    public CreativeBlockEntity(BlockPos pos, BlockState state) {
        super(QolBlocks.CREATIVE_ENTITY.get(), pos, state);
    }

    public CreativeBlock.Kind kind() {
        // Requires the entity's block to be a CreativeBlock; any other block fails this cast.
        return ((CreativeBlock) getBlockState().getBlock()).kind;
    }

    public VoltageTier tier() { return tier; }
    public int amps() { return amps; }

    public void setTier(VoltageTier tier) { this.tier = tier; setChanged(); }
    public void setAmps(int amps) { this.amps = Math.max(1, amps); setChanged(); }

    /** Use: step through the voltage tiers (wrapping). */
    public void cycleTier() {
        VoltageTier[] values = VoltageTier.values();
        // The modulo wraps from the last tier back to the first.
        setTier(values[(tier.ordinal() + 1) % values.length]);
    }

    /** Sneak-use: step through the amp counts (wrapping). */
    public void cycleAmps() {
        // If the current amps value is not in AMPS (say 3 from old save data), nothing matches and
        // the cycle restarts at 1. Otherwise 16 steps to 64 and 256 wraps to 1.
        int next = AMPS[0];
        for (int i = 0; i < AMPS.length; i++) {
            if (AMPS[i] == amps) next = AMPS[(i + 1) % AMPS.length];
        }
        setAmps(next);
    }

    public Fluid fluid() { return fluid; }

    public void setFluid(Fluid fluid) { this.fluid = fluid; setChanged(); }

    public ItemResource item() { return item; }

    public void setItem(ItemResource item) { this.item = item; setChanged(); }

    /** Energy units pushed in the most recent tick. */
    public long sentLastTick() { return sent; }

    public void serverTick(ServerLevel level) {
        switch (kind()) {
            // The result of send is widened to long before it is multiplied by the tier voltage,
            // so a large product does not overflow int; a result of 4 at voltage 32 records 128.
            // This branch runs every tick, unlike the other two.
            case ENERGY -> sent = (long) EnergyNet.get(level)
                    .send(level, worldPosition, tier.voltage, amps) * tier.voltage;
            case TANK -> {
                // The return ends the whole tick when no fluid is set or the game time is not a
                // multiple of 4, so pushes of 64,000 mB toward each of the six sides happen at
                // most every fourth tick.
                if (fluid == Fluids.EMPTY || level.getGameTime() % PUSH_INTERVAL != 0) return;
                for (Direction side : Direction.values()) {
                    FluidNet.get(level).push(level, worldPosition, fluid, MB_PER_PUSH, side);
                }
            }
            case CHEST -> {
                if (item.isEmpty() || level.getGameTime() % PUSH_INTERVAL != 0) return;
                for (Direction side : Direction.values()) {
                    ResourceHandler<ItemResource> target = level.getCapability(Capabilities.Item.BLOCK,
                            worldPosition.relative(side), side.getOpposite());
                    // Skips sides without an item handler and sides holding another creative
                    // entity, so neighbouring creative blocks are never fed from here.
                    if (target == null || level.getBlockEntity(worldPosition.relative(side)) instanceof CreativeBlockEntity) continue;
                    // The source never depletes, so each push offers up to 64 of the set item to
                    // that side, and whatever the target accepts is moved.
                    ResourceHandlerUtil.move(itemHandler(), target, r -> true,
                            ITEMS_PER_PUSH, null);
                }
            }
        }
    }

    // --- EnergySource ---

    @Override
    public int outputVoltage() {
        // Tank and chest kinds report zero, so only the energy kind acts as a voltage source.
        return kind() == CreativeBlock.Kind.ENERGY ? tier.voltage : 0;
    }

    // --- capability handlers ---

    public ResourceHandler<FluidResource> fluidHandler() {
        // Fluids.EMPTY is mapped to FluidResource.EMPTY, so an unset tank shows an empty slot with
        // amount 0.
        return new Endless<>(() -> fluid == Fluids.EMPTY ? FluidResource.EMPTY : FluidResource.of(fluid));
    }

    public ResourceHandler<ItemResource> itemHandler() {
        return new Endless<>(() -> item);
    }

    /** Endless single-slot handler over a live supplier; extraction never touches the source. */
    private record Endless<T extends Resource>(Supplier<T> what) implements ResourceHandler<T> {
        public int size() { return 1; }

        public T getResource(int index) { return what.get(); }

        /**
         * Reports Integer.MAX_VALUE while a resource is set and 0 while unset.
         */
        public long getAmountAsLong(int index) { return what.get().isEmpty() ? 0 : ENDLESS; }

        public long getCapacityAsLong(int index, T resource) { return ENDLESS; }

        public boolean isValid(int index, T resource) { return resource.equals(what.get()); }

        public int insert(int index, T resource, int amount, TransactionContext transaction) { return 0; }

        public int extract(int index, T resource, int amount, TransactionContext transaction) {
            // Grants the full requested amount of the matching resource without changing any
            // state, so extraction never runs dry; insert refuses everything.
            return resource.isEmpty() || !resource.equals(what.get()) ? 0 : amount;
        }
    }

    // --- InfoProvider ---

    @Override
    public void addInfo(List<Component> lines) {
        // Exactly one line is added for each kind, which CreativeBlock.report relies on.
        lines.add(switch (kind()) {
            case ENERGY -> Component.translatable("message.belvatix.creative_energy", tier.label(), tier.voltage, amps);
            case TANK -> fluid == Fluids.EMPTY
                    ? Component.translatable("message.belvatix.creative_unset")
                    : Component.translatable("message.belvatix.creative_gives", fluid.getFluidType().getDescription());
            case CHEST -> item.isEmpty()
                    ? Component.translatable("message.belvatix.creative_unset")
                    : Component.translatable("message.belvatix.creative_gives", item.toStack(1).getHoverName());
        });
    }

    // --- NBT ---

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing tier falls back to LV, and an out-of-range saved ordinal is clamped to the
        // first or last tier.
        tier = VoltageTier.values()[Math.clamp(input.getIntOr("tier", VoltageTier.LV.ordinal()),
                0, VoltageTier.values().length - 1)];
        amps = Math.max(1, input.getIntOr("amps", 1));
        // A missing or unparseable fluid id leaves the tank unset.
        fluid = input.getString("fluid")
                .map(Identifier::tryParse)
                .map(BuiltInRegistries.FLUID::getValue)
                .orElse(Fluids.EMPTY);
        item = input.read("item", ItemResource.CODEC).orElse(ItemResource.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("tier", tier.ordinal());
        output.putInt("amps", amps);
        // An empty fluid or item is not written, and loadAdditional falls back to the empty
        // default when the key is absent.
        if (fluid != Fluids.EMPTY) {
            output.putString("fluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
        }
        if (!item.isEmpty()) {
            output.store("item", ItemResource.CODEC, item);
        }
    }
}
