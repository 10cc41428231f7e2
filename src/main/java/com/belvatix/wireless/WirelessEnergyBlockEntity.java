package com.belvatix.wireless;

import com.belvatix.TechyConfig;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * One end of the wireless network — a transmitter or a receiver, both handled
 * here because they differ in nothing but which end of {@link WirelessGrid} they
 * touch. A transmitter takes EU from anything that feeds it and banks it under
 * the owner; a receiver looks at that account and feeds its face like any
 * generator. Every endpoint must therefore share an owner to share a pool.
 */
public class WirelessEnergyBlockEntity extends MachineBlockEntity implements EnergySink, EnergySource {

    /**
     * Clears the flag before the blast so one overvoltage explodes once. Returning true tells the
     * caller to skip the rest of the tick.
     */
    @Override
    protected boolean explodeIfPending(ServerLevel level) {
        if (!pendingExplosion) return false;
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2f);
        return true;
    }
    /**
     * One shared empty array, since neither end has slots on any face.
     */
    private static final int[] NO_SLOTS = new int[0];

    private final VoltageTier tier;
    private final boolean transmitter;

    /** owner key: a player's UUID, or {@code team:<name>} */
    private String owner = "";
    /** the owner's name, shown in the tooltip */
    private String ownerName = "";
    /** set by an overvoltage; the explosion happens on the next server tick */
    private boolean pendingExplosion;

    /**
     * The cast holds only for states of WirelessEnergyBlock. Tier and end are fixed per block, so
     * they are read once here and never change.
     */
    public WirelessEnergyBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.WIRELESS_ENERGY.get(), pos, state, 0);
        WirelessEnergyBlock block = (WirelessEnergyBlock) state.getBlock();
        this.tier = block.tier;
        this.transmitter = block.transmitter;
    }

    // -- ownership --------------------------------------------------------------

    /** Sets the owner key and the name shown for it. */
    public void setOwner(String key, String name) {
        // setChanged marks the entity for saving, so the owner survives a reload.
        this.owner = key;
        this.ownerName = name;
        setChanged();
    }

    public String owner() { return owner; }

    /** Who placed it, in both account forms — see {@link WirelessGrid.Placer}. */
    private final WirelessGrid.Placer placer = new WirelessGrid.Placer();

    public WirelessGrid.Placer placer() { return placer; }

    /** Which account this wireless face works, once the team rule has its say. */
    private String key() {
        return placer.key(level, owner);
    }

    private Direction front() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    // -- sink side: the transmitter eats ----------------------------------------

    @Override public int maxInputVoltage() { return transmitter ? tier.voltage : 0; }

    /**
     * A transmitter accepts from every side; a receiver from none.
     */
    @Override public boolean acceptsFrom(Direction side) { return transmitter; }

    /** Packets taken in or sent out per tick. */
    private static final int AMPERAGE = 2;

    /** The game time {@link #ampsReceived} is counting. */
    private long ampsTick = -1;
    /**
     * Packets accepted during game tick ampsTick; reset whenever the tick changes.
     */
    private int ampsReceived;

    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        // Refuses everything on a receiver, with no owner, or outside a server level.
        if (!transmitter || owner.isEmpty() || !(level instanceof ServerLevel server)) return 0;
        if (voltage > tier.voltage) {
            // Overvoltage: take the packets and blow up on the next tick, if
            // explosions are enabled.
            if (!TechyConfig.explosions()) return 0;
            // Every packet is reported as taken so the sender stops, but nothing is banked; the
            // flag is acted on in the tick.
            pendingExplosion = true;
            return packets;
        }
        // At most AMPERAGE packets per game tick.
        long gameTime = level.getGameTime();
        // The first call in a new game tick starts the count from zero.
        if (ampsTick != gameTime) { ampsTick = gameTime; ampsReceived = 0; }

        // Example: 3 packets offered with 1 already taken this tick gives min(3, 2 - 1) = 1.
        int accepted = Math.min(packets, AMPERAGE - ampsReceived);
        if (accepted <= 0) return 0;
        ampsReceived += accepted;
        // The long cast keeps the product from overflowing int. Example: 2 packets of 128 EU bank
        // 256.
        WirelessGrid.get(server.getServer()).add(key(), (long) accepted * euPerPacket);
        return accepted;
    }

    // -- source side: the receiver feeds ----------------------------------------

    @Override public int outputVoltage() { return transmitter ? 0 : tier.voltage; }
    /**
     * A receiver outputs only through its facing side.
     */
    @Override public boolean outputsTo(Direction side) {
        return !transmitter && side == front();
    }

    @Override
    public void serverTick(ServerLevel level) {
        // pending overvoltage explosion
        if (pendingExplosion) {
            pendingExplosion = false;
            TechyEvents.blowUp(level, worldPosition, 2f);
            return;
        }
        // A transmitter stays lit while it accepted packets this tick or the one before, so the
        // lamp does not flicker between calls.
        if (transmitter) { setLit(ampsTick >= level.getGameTime() - 1); return; }
        if (owner.isEmpty()) return;   // nobody to spend from

        WirelessGrid grid = WirelessGrid.get(level.getServer());
        String key = key();
        // Only whole packets the account can cover, at most AMPERAGE. Example: 300 stored at
        // voltage 128 gives 2; 100 stored gives 0.
        int packets = (int) Math.min(AMPERAGE, grid.stored(key) / tier.voltage);

        // send reports how many packets went out. Only those are charged, so undelivered EU stays
        // in the account.
        int sent = packets > 0
                ? EnergyNet.get(level).send(level, worldPosition, tier.voltage, packets) : 0;
        grid.take(key, (long) sent * tier.voltage);
        setLit(sent > 0);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable(transmitter
                        ? "gui.belvatix.wireless_transmitter_rate"
                        : "gui.belvatix.wireless_receiver_rate",
                AMPERAGE, tier.label(), tier.voltage));
        // The balance is read only on the server; on the client only the rate line appears.
        if (owner.isEmpty()) {
            lines.add(Component.translatable("gui.belvatix.wireless_no_owner"));
        } else if (level instanceof ServerLevel server) {
            long stored = WirelessGrid.get(server.getServer()).stored(key());
            lines.add(Component.translatable("gui.belvatix.wireless_store", ownerName, stored));
        }
    }

    // -- no inventory, no screen ------------------------------------------------

    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction dir) { return false; }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) { return false; }

    @Override protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    @Override protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return null; }

    // -- persistence ------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        // Missing keys load as empty, which leaves the endpoint unowned and idle.
        super.loadAdditional(input);
        this.owner = input.getStringOr("owner", "");
        this.ownerName = input.getStringOr("owner_name", "");
        this.placer.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("owner", owner);
        output.putString("owner_name", ownerName);
        // The placer is saved with the owner, since key() needs both to resolve team accounts.
        this.placer.save(output);
    }
}
