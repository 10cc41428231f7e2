package com.belvatix.lens;

import com.belvatix.api.TechyCapabilities;
import com.belvatix.api.TechyMachine;
import com.belvatix.lib.integration.LookAt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * What the lens shows for one block or one entity: text lines, items and labeled bars.
 * Built on the server from the shared inspection lines (LookAt), the machine's progress and energy
 * (TechyMachine) or the block's standard energy, fluid and item capabilities, then sent to the
 * client as one record.
 */
public record LensData(List<Component> lines, List<ItemStack> items, List<Bar> bars) {

    /** Most lines one payload carries. */
    public static final int MAX_LINES = 16;
    /** Item cap for normal panels. */
    public static final int ITEMS = 9;
    /** Item cap for detailed panels. */
    public static final int ITEMS_DETAILED = 27;
    /**
     * Reserved tank count: in block, a machine's two bars leave room for exactly four tank bars
     * under the six-bar limit.
     */
    public static final int TANKS = 4;

    /** Most inventory slots read while tallying like items; later slots are not scanned. */
    static final int SCAN_SLOTS = 256;

    /** One labeled fill fraction: energy, progress or a fluid tank. */
    public record Bar(Component label, float fill, int color) {
        /**
         * Field order here is the wire order, so client and server must share this codec
         * unchanged.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Bar> STREAM_CODEC = StreamCodec.composite(
                ComponentSerialization.STREAM_CODEC, Bar::label,
                ByteBufCodecs.FLOAT, Bar::fill,
                ByteBufCodecs.INT, Bar::color,
                Bar::new);
    }

    /**
     * Shared instance with immutable lists, returned whenever there is nothing to show.
     */
    public static final LensData EMPTY = new LensData(List.of(), List.of(), List.of());

    /**
     * The list caps are enforced by the codec, so a list longer than its cap fails to encode or
     * decode. block and entity stay within 16 lines, the detailed item cap of 27, and at most six
     * bars against the cap of 7.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LensData> STREAM_CODEC = StreamCodec.composite(
            ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_LINES)), LensData::lines,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(ITEMS_DETAILED)), LensData::items,
            Bar.STREAM_CODEC.apply(ByteBufCodecs.list(7)), LensData::bars,
            LensData::new);

    // ARGB bar colors: progress, EU and FE energy, and three fluid shades chosen by temperature and buoyancy.
    public static final int PROGRESS = 0xFF58C8F0;
    public static final int EU = 0xFFE8C840;
    public static final int FE = 0xFFD84040;
    public static final int WATERY = 0xFF4080E0;
    public static final int HOT = 0xFFE87830;
    public static final int GAS = 0xFFB8C0C8;

    /** A rough readable color for a fluid: hot, gas or ordinary. */
    static int fluidColor(FluidResource fluid) {
        // The hot test runs first, so a hot fluid that is also lighter than air still gets HOT.
        FluidType type = fluid.getFluidType();
        if (type.getTemperature() >= 1000) return HOT; // hot: lava and the like
        if (type.isLighterThanAir()) return GAS; // gas
        return WATERY; // everything else
    }

    /** Describe a block: its lines, energy and progress bars, fluid tanks and contents; {@code detailed} allows more items. */
    public static LensData block(ServerLevel level, BlockPos pos, @Nullable Player player, boolean detailed) {
        List<Component> gathered = LookAt.gather(level, pos, player);
        // Truncate to MAX_LINES so the line codec accepts the list. The subList is copied so the
        // record does not keep a view of the gathered list.
        List<Component> lines = new ArrayList<>(gathered.subList(0, Math.min(gathered.size(), MAX_LINES)));
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Without a block entity, no bar, tank or item capability is queried; only the inspection
        // lines are sent.
        if (blockEntity == null) return lines.isEmpty() ? EMPTY : new LensData(lines, List.of(), List.of());

        // --- bars: the energy of EITHER system, progress when the machine has craft ---
        List<Bar> bars = new ArrayList<>();
        // A machine capability takes precedence, so the FE branch below runs only for blocks that
        // are not machines.
        TechyMachine machine = level.getCapability(TechyCapabilities.MACHINE, pos, null);
        if (machine != null) {
            // Progress only while working: an idle machine saved mid-craft shows EU and no progress.
            if (machine.progress() >= 0 && machine.working()) {
                bars.add(new Bar(Component.translatable("lens.belvatix.progress",
                        Math.round(machine.progress() * 100)), machine.progress(), PROGRESS));
            }
            // A negative fill hides the EU bar.
            if (machine.energyFill() >= 0) {
                // EU shows as a percentage of the machine's buffer.
                bars.add(new Bar(Component.translatable("lens.belvatix.eu",
                        Math.round(machine.energyFill() * 100)), machine.energyFill(), EU));
            }
        } else {
            EnergyHandler fe = level.getCapability(Capabilities.Energy.BLOCK, pos, null);
            // The capacity check avoids division by zero. For example, 2500 of 10000 FE gives a
            // fill of 0.25.
            if (fe != null && fe.getCapacityAsLong() > 0) {
                bars.add(new Bar(Component.translatable("lens.belvatix.fe",
                        fe.getAmountAsLong(), fe.getCapacityAsLong()),
                        (float) fe.getAmountAsLong() / fe.getCapacityAsLong(), FE));
            }
        }

        // --- fluid tanks: any machine or barrel that holds fluid ---
        ResourceHandler<FluidResource> fluids = level.getCapability(Capabilities.Fluid.BLOCK, pos, null);
        if (fluids != null) {
            // Stops once six bars exist, below the codec's cap of 7. Empty tanks are skipped
            // without using a slot, so after two machine bars up to four tanks fit.
            for (int tank = 0; tank < fluids.size() && bars.size() < 6; tank++) {
                FluidResource resource = fluids.getResource(tank);
                long capacity = fluids.getCapacityAsLong(tank, resource);
                // Zero capacity is skipped both because it is not worth showing and to avoid
                // dividing by zero.
                if (resource.isEmpty() || capacity <= 0) continue;
                long amount = fluids.getAmountAsLong(tank);
                bars.add(new Bar(Component.translatable("lens.belvatix.fluid",
                        resource.getFluidType().getDescription(), amount, capacity),
                        (float) amount / capacity, fluidColor(resource)));
            }
        }

        // --- items: the block's contents, like items merged into one stack ---
        List<ItemStack> contents = new ArrayList<>();
        ResourceHandler<ItemResource> items = level.getCapability(Capabilities.Item.BLOCK, pos, null);
        if (items != null) {
            int itemCap = detailed ? ITEMS_DETAILED : ITEMS;
            // Only the first SCAN_SLOTS slots are read, so very large inventories are tallied
            // partially.
            int slots = Math.min(items.size(), SCAN_SLOTS);
            for (int slot = 0; slot < slots; slot++) {
                ItemResource resource = items.getResource(slot);
                if (resource.isEmpty()) continue;
                // Slot amounts are longs; clamp before converting so a huge amount saturates at
                // Integer.MAX_VALUE instead of wrapping.
                int amount = (int) Math.min(Integer.MAX_VALUE, items.getAmountAsLong(slot));
                ItemStack merged = contents.stream().filter(resource::matches).findFirst().orElse(null);
                if (merged != null) {
                    // Summed in long and clamped, so merged counts may exceed a normal stack size
                    // but never overflow int.
                    merged.setCount((int) Math.min(Integer.MAX_VALUE, (long) merged.getCount() + amount));
                } else if (contents.size() < itemCap) {
                    contents.add(resource.toStack(amount));
                }
            }
        }

        // Any non-empty part produces a full record; only a completely empty result collapses to
        // EMPTY.
        return lines.isEmpty() && contents.isEmpty() && bars.isEmpty()
                ? EMPTY : new LensData(lines, contents, bars);
    }

    /** Describe an entity: its active effects with level and time left; {@code detailed} allows more lines. */
    public static LensData entity(Entity entity, boolean detailed) {
        // Non-living entities have no effects to show and always get EMPTY.
        if (entity instanceof LivingEntity living) {
            List<Component> lines = new ArrayList<>();
            for (var instance : living.getActiveEffects()) {
                // Four lines in normal mode, MAX_LINES when detailed, keeping within the line
                // codec's cap.
                if (lines.size() >= (detailed ? MAX_LINES : 4)) break;
                var effect = instance.getEffect();
                Component name = effect.value().getDisplayName();
                // The amplifier starts at 0, so amplifier 0 shows level 1, using the
                // enchantment.level.1 key with "1" as the fallback.
                int level = instance.getAmplifier() + 1;
                // Duration is in ticks, at 20 per second. For example, 1250 ticks gives 62
                // seconds, shown as 1 and "02". An infinite duration becomes -1, which selects the
                // forever key.
                int seconds = instance.isInfiniteDuration() ? -1 : instance.getDuration() / 20;
                ChatFormatting color = effect.value().isBeneficial() ? ChatFormatting.GREEN : ChatFormatting.RED;
                lines.add(Component.translatable(seconds < 0 ? "lens.belvatix.effect_forever" : "lens.belvatix.effect",
                        name, Component.translatableWithFallback("enchantment.level." + level, String.valueOf(level)),
                        seconds / 60, String.format("%02d", seconds % 60)).withStyle(color));
            }
            // A living entity with no active effects still gets a record, with empty lists.
            return new LensData(lines, List.of(), List.of());
        }
        return EMPTY;
    }
}
