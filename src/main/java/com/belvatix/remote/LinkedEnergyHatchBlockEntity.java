package com.belvatix.remote;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.wireless.WirelessGrid;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Linked Energy Hatch — an {@link EnergyHatchBlockEntity} whose power comes from the
 * owner's wireless grid instead of a wire: each tick it draws up to {@code amps}
 * packets at its tier's voltage into its buffer.
 */
public class LinkedEnergyHatchBlockEntity extends EnergyHatchBlockEntity implements LinkedHatchBlock.LinkedHatch {
    /**
     * An empty owner means the hatch is unowned and draws nothing. It is also the value loaded
     * when the saved key is absent.
     */
    private String owner = "";
    private String ownerName = "";
    private long lastDrawn;

    public LinkedEnergyHatchBlockEntity(BlockPos pos, BlockState state) {
        super(RemoteBlocks.LINKED_ENERGY_HATCH_ENTITY.get(), pos, state);
    }

    @Override
    public void setOwner(String owner, String ownerName) {
        this.owner = owner;
        this.ownerName = ownerName;
        setChanged();
    }

    @Override
    public String owner() {
        return owner;
    }

    private final WirelessGrid.Placer placer = new WirelessGrid.Placer();

    @Override
    public WirelessGrid.Placer placer() {
        return placer;
    }

    private String key() {
        return placer.key(level, owner);
    }

    /** EU taken off the grid this tick. */
    public long lastDrawn() {
        return lastDrawn;
    }

    /** No inbound wire: the grid is the only source. */
    @Override
    public boolean acceptsFrom(Direction side) {
        return false;
    }

    /** Refuses wired packets; power comes only from the grid. */
    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        // Returns 0 packets accepted for any wired input.
        return 0;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Reset every tick, so lastDrawn covers only this tick, including the unowned early
        // return.
        lastDrawn = 0;
        if (owner.isEmpty()) {
            setLit(false); // unlit while it has no owner
            return;
        }
        WirelessGrid grid = WirelessGrid.get(level.getServer());
        int voltage = tier().voltage;
        // amps packets at our tier, never more than the grid actually holds.
        int packets = (int) Math.min(amps(), grid.stored(key()) / voltage);
        // acceptPackets is overridden to refuse everything, so grid energy enters the buffer
        // through acceptLaser instead.
        int accepted = packets > 0 ? acceptLaser(voltage, packets) : 0;
        if (accepted > 0) {
            // Only what the buffer took is drawn from the grid.
            lastDrawn = grid.take(key(), (long) accepted * voltage);
        }
        setLit(lastDrawn > 0);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy(), capacity()));
        describe(lines);
    }

    /** Status lines: what the hatch draws, and the owner's grid store. */
    @Override
    public void describe(List<Component> lines) {
        lines.add(Component.translatable("gui.belvatix.linked_hatch.draws", amps(), tier().label()));
        if (owner.isEmpty()) {
            lines.add(Component.translatable("gui.belvatix.wireless_no_owner"));
        } else if (level instanceof ServerLevel server) {
            lines.add(Component.translatable("gui.belvatix.wireless_store",
                    ownerName, WirelessGrid.get(server.getServer()).stored(key())));
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        owner = input.getStringOr("owner", "");
        ownerName = input.getStringOr("owner_name", "");
        placer.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("owner", owner);
        output.putString("owner_name", ownerName);
        placer.save(output);
    }
}
