/*
 * Keeps a dynamo hatch's energy buffer and, on each server tick, moves whole voltage packets from
 * that buffer into the owner's entry in the wireless grid. The grid key comes from the placer
 * combined with the level and the owner. setOwner records the owner, and the owner fields and
 * placer are saved and loaded together with the base hatch data. lastSent is reset at the start of
 * every tick, and it decides whether the block is lit.
 */
package com.belvatix.remote;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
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
 * Linked Dynamo Hatch — a dynamo hatch that sends its power to the owner's wireless
 * grid instead of a wire: each tick up to {@code amps} packets at its tier's voltage
 * leave its buffer for the grid. It outputs to no neighbouring block.
 */
public class LinkedDynamoHatchBlockEntity extends DynamoHatchBlockEntity implements LinkedHatchBlock.LinkedHatch {
    /**
     * An empty string means the hatch is unowned: serverTick then sends nothing, and describe
     * shows the no-owner line.
     */
    private String owner = "";
    private String ownerName = "";
    /**
     * EU handed to the grid during the most recent tick, or 0 if nothing was sent.
     */
    private long lastSent;

    public LinkedDynamoHatchBlockEntity(BlockPos pos, BlockState state) {
        super(RemoteBlocks.LINKED_DYNAMO_HATCH_ENTITY.get(), pos, state);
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

    /**
     * Holds the placement data used to build the grid key, and its state is saved and loaded with
     * the hatch.
     */
    private final WirelessGrid.Placer placer = new WirelessGrid.Placer();

    @Override
    public WirelessGrid.Placer placer() {
        return placer;
    }

    /**
     * The key is recomputed on every call, so a new owner sends all later ticks to a different
     * grid entry.
     */
    private String key() {
        return placer.key(level, owner);
    }

    public long lastSent() {
        return lastSent;
    }

    @Override
    public boolean outputsTo(Direction side) {
        return false;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Cleared first, so an unowned hatch or one with too little energy reports 0 and turns
        // unlit.
        lastSent = 0;
        if (!owner.isEmpty()) {
            int voltage = tier().voltage;
            // Whole packets only, at most amps of them.
            int packets = Math.min(amps(), energy() / voltage);
            if (packets > 0) {
                // The grid is credited with drain's return value, not with packets * voltage.
                lastSent = drain(packets * voltage);
                WirelessGrid.get(level.getServer()).add(key(), lastSent);
            }
        }
        setLit(lastSent > 0);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy(), capacity()));
        describe(lines);
    }

    /** Status lines: what the hatch sends, and the owner's grid store. */
    @Override
    public void describe(List<Component> lines) {
        lines.add(Component.translatable("gui.belvatix.linked_hatch.sends", amps(), tier().label()));
        // Unowned hatches get no store line because they have no key to look up.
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
        // Missing keys load as empty strings, leaving the hatch unowned until setOwner is called.
        owner = input.getStringOr("owner", "");
        ownerName = input.getStringOr("owner_name", "");
        placer.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // These keys must match the ones read in loadAdditional.
        output.putString("owner", owner);
        output.putString("owner_name", ownerName);
        placer.save(output);
    }
}
