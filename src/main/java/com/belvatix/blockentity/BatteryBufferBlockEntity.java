package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.BatteryBufferBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.ItemCharging;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fe.FeOutput;
import com.belvatix.item.BatteryItem;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.menu.BatteryBufferMenu;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;

import org.jspecify.annotations.Nullable;

/**
 * A bank of battery slots. As a sink it charges the items in its slots with incoming EU; as a
 * source it sends packets from its batteries out of the front face, up to its amp rating. A
 * charger variant only charges items and sends nothing.
 */
public class BatteryBufferBlockEntity extends MachineBlockEntity implements EnergySink, EnergySource {
    /**
     * Tier, block and slot count are fixed from the block state when the entity is built.
     */
    private final VoltageTier tier;
    private final BatteryBufferBlock block;
    private final int[] allSlots;
    /** Game tick the received amp count belongs to. */
    private long ampsTick = -1;
    /**
     * Amps taken so far during ampsTick. This resets when the game time moves on, which enforces
     * the per-tick amp-in limit.
     */
    private int ampsReceived;
    /** A too-hot packet arrived; the bank explodes on the next server tick. */
    private boolean pendingExplosion;

    @Override
    protected boolean explodeIfPending(ServerLevel level) {
        if (!pendingExplosion) return false;
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2f);
        return true;
    }

    /** Synced to the menu: slot 0 is the tier ordinal, slot 1 the output amps. */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> tier.ordinal();
                case 1 -> block.ampsOut();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    /** FE output buffer, offered on the front when the config enables it. */
    private final FeOutput fe;
    private boolean feOffered;
    /** EU accepted that no slot could take yet; charged into the slots on later ticks. */
    private long held;

    public BatteryBufferBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BATTERY_BUFFER.get(), pos, state, ((BatteryBufferBlock) state.getBlock()).slots);
        this.block = (BatteryBufferBlock) state.getBlock();
        this.tier = block.tier;
        this.allSlots = IntStream.range(0, items.size()).toArray();
        // The FE buffer size comes from the EU buffer for this voltage times the FE ratio, clamped
        // to int. At least one amp is used, so a bank with no output amps still gets a nonzero
        // size.
        this.fe = new FeOutput(
                (int) Math.min(Integer.MAX_VALUE,
                        (long) ElectricBalance.buffer(tier.voltage, Math.max(1, block.ampsOut()))
                                * TechyConfig.feRatio()),
                this::setChanged);
        // Starts out matching, so the first tick does not invalidate capabilities for nothing.
        feOffered = feOn();
    }

    /** Whether the FE output is enabled: the config allows it and the bank has output amps. */
    private boolean feOn() {
        return TechyConfig.batteryBankFe() && block.ampsOut() > 0;
    }

    /** FE handler, offered only on the front face (or for an unsided query). */
    public @Nullable EnergyHandler feHandler(@Nullable Direction side) {
        if (!feOn()) return null;
        return side == null || side == getBlockState().getValue(MachineBlock.FACING) ? fe : null;
    }

    /** Total EU held across all batteries plus the held EU. */
    public long storedEnergy() {
        long sum = 0L;
        for (ItemStack s : items) if (s.getItem() instanceof BatteryItem b) sum += b.energy(s);
        return sum + held;
    }

    /** EU the bank can send out: the held EU plus every battery that counts as storage. */
    private long available() {
        long sum = held;
        // Unlike storedEnergy(), this counts only batteries that qualify as storage, so the
        // displayed total can exceed what can be sent.
        for (ItemStack s : items) if (BatteryItem.storage(s)) sum += ((BatteryItem) s.getItem()).energy(s);
        return sum;
    }

    @Override public int outputVoltage() { return tier.voltage; }

    @Override
    public void serverTick(ServerLevel level) {
        // A pending explosion ends the tick. Nothing is sent or charged.
        if (pendingExplosion) { explode(level); return; }
        // Source: one full packet per amp per tick while the batteries hold enough.
        int volt = tier.voltage;
        // Only whole packets are sent. For example, at 128 V with 300 EU available and 4 amps out,
        // 2 packets go out.
        int packets = (int) Math.min(block.ampsOut(), available() / volt);
        if (packets > 0) {
            int sent = EnergyNet.get(level).send(level, worldPosition, volt, packets);
            // Only the EU the net actually took is drained.
            drain((long) sent * volt);
        }
        // Push held EU into the slots.
        if (held > 0) held -= charge(held);
        // Bring the FE capability in and out to match the config and amps.
        boolean on = feOn();
        if (on != feOffered) {
            feOffered = on;
            // Neighbours cache capabilities, so they must be told when the FE handler appears or
            // disappears.
            level.invalidateCapabilities(worldPosition);
        }
        // With FE off, whatever the buffer still holds goes back into the slots.
        if (on) fe.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING),
                maxEu -> { long got = Math.min(maxEu, available()); drain(got); return got; });
        else if (fe.getAmountAsInt() > 0) fe.refund(this::charge);
        // Lit while any EU is stored.
        setLit(storedEnergy() > 0);
    }

    /** Take {@code amount} EU out of the held EU first, then the batteries in slot order. */
    private void drain(long amount) {
        // Batteries that are not storage are never drained. If amount exceeds what is available,
        // the rest is simply dropped.
        long out = Math.min(amount, held);
        held -= out;
        amount -= out;
        for (ItemStack s : items) {
            if (amount <= 0) break;
            if (!BatteryItem.storage(s) || !(s.getItem() instanceof BatteryItem b)) continue;
            long take = Math.min(amount, b.energy(s));
            b.setEnergy(s, b.energy(s) - take);
            amount -= take;
        }
        setChanged();
    }

    /** Push EU into any chargeable slots; returns how much was absorbed. */
    private long charge(long amount) {
        long left = amount;
        for (ItemStack s : items) {
            if (left <= 0) break;
            // Slots fill in order, each taking what it can before the next is offered the
            // remainder.
            left -= ItemCharging.charge(s, left);
        }
        setChanged();
        return amount - left;
    }

    /** EU the slots would absorb if asked, without absorbing it. */
    private long wouldTake(long amount) {
        long left = amount;
        for (ItemStack s : items) {
            if (left <= 0) break;
            left -= ItemCharging.wouldTake(s, left);
        }
        return amount - left;
    }

    /** EU free across every slot. */
    private long room() {
        long free = 0L;
        for (ItemStack s : items) free += ItemCharging.room(s);
        return free;
    }

    @Override public int maxInputVoltage() { return tier.voltage; }

    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        // With explosions off, overvoltage packets are refused. With them on, all packets are
        // reported as accepted.
        if (voltage > tier.voltage) {
            if (!TechyConfig.explosions()) return 0;
            // Too hot for this bank: it explodes on the next server tick, not here.
            pendingExplosion = true;
            return packets;
        }
        // A null level skips the reset, so amps keep adding up against the old tick.
        if (level != null && ampsTick != level.getGameTime()) { ampsTick = level.getGameTime(); ampsReceived = 0; }
        // Amps are limited to whole packets the slots can absorb: 3 packets of 32 EU with 70 EU of
        // room gives 2. They are then limited to what is left of ampsIn this tick.
        int amps = (int) Math.min(packets, wouldTake((long) packets * euPerPacket) / euPerPacket);
        amps = (int) Math.min(amps, (long) block.ampsIn() - ampsReceived);
        if (amps <= 0) return 0;
        ampsReceived += amps;
        long accepted = (long) amps * euPerPacket;
        long sunk = charge(accepted);
        // EU the slots could not take right now is held and charged in on later ticks.
        held += accepted - sunk;
        return amps;
    }

    private Direction front() { return getBlockState().getValue(MachineBlock.FACING); }

    // A bank takes from every side but its front, and offers only to the front; a charger
    // offers nothing.
    @Override public boolean acceptsFrom(Direction side) { return side != front(); }
    @Override public boolean outputsTo(Direction side) { return !block.charger && side == front(); }
    @Override public boolean isStorage() { return !block.charger; } // a charger is not storage

    /** Blows the bank up with a fixed power. */
    private void explode(Level level) {
        pendingExplosion = false;
        BlockPos pos = worldPosition;
        TechyEvents.blowUp(level, pos, 2f);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (!pickedUp()) {
            // Put buffered FE and held EU back into the slots before they drop.
            fe.refund(this::charge);
            if (held > 0) held -= charge(held);
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        fe.load(in.getIntOr("fe", 0));
        // A negative saved value loads as 0.
        held = Math.max(0, in.getLongOr("held_eu", 0));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Zero values are not written. Loading defaults them back to 0.
        if (fe.getAmountAsInt() > 0) out.putInt("fe", fe.getAmountAsInt());
        if (held > 0) out.putLong("held_eu", held);
    }

    /** The FE output buffer. */
    public FeOutput feBuffer() {
        return fe;
    }

    /**
     * Each slot holds one item.
     */
    @Override public int getMaxStackSize() { return 1; }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Batteries are accepted up to the bank's own tier.
        if (stack.getItem() instanceof BatteryItem b) return b.tier.ordinal() <= tier.ordinal();
        // A charger also accepts other chargeable items.
        return block.charger && ItemCharging.chargeable(stack);
    }

    @Override
    public float energyFill() {
        long cap = storedEnergy() + room();
        // With no chargeable slots the capacity is 0, and the fill reads 0 rather than dividing by
        // zero.
        return cap == 0 ? 0f : (float) storedEnergy() / cap;
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(storedEnergy(), storedEnergy() + room()));
    }

    @Override public int[] getSlotsForFace(Direction side) { return allSlots; }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Automation inserts only from above and extracts only from below. Only fully charged
        // items come out.
        return side == Direction.UP && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side == Direction.DOWN && ItemCharging.full(stack);
    }

    @Override
    protected Component getDefaultName() {
        // Named after its block, so the 9- and 16-slot buffers and the charger are not all called buffers.
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // The 4-slot bank uses the menu's default type. Other sizes look up a menu type by slot
        // count.
        return items.size() == 4
                ? new BatteryBufferMenu(containerId, inventory, this, data)
                : new BatteryBufferMenu(PowerRegistry.bufferMenu(items.size()), containerId, inventory, this, data);
    }
}
