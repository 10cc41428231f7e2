package com.belvatix.blockentity;

import com.belvatix.block.MonsterRepellatorBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.MachineRegistries;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Monster repellator: while paid its EU each tick, it registers a bubble
 * whose radius grows with its tier; {@link #guarded} tells whether a
 * position lies inside any active bubble.
 */
public class MonsterRepellatorBlockEntity extends TieredMachineBlockEntity {
    //  bubble centre -> radius, per level; read by guarded()
    private static final Map<Level, Map<BlockPos, Integer>> ACTIVE = new WeakHashMap<>();

    private boolean working;
    //  whether this block is currently in the ACTIVE map -- the lock is
    // only taken when the state really changes, not every tick
    private boolean registered;

    public MonsterRepellatorBlockEntity(BlockPos pos, BlockState state) {
        // This has zero slots, and the tier comes from the block, which must be a
        // MonsterRepellatorBlock.
        super(
                MachineRegistries.MONSTER_REPELLATOR.get(),
                pos,
                state,
                0,
                ((MonsterRepellatorBlock) state.getBlock()).tier);
    }

    /** The radius a tier's bubble covers. */
    public static int radius(VoltageTier tier) {
        // ULV gives 0, the next tier 16, and the one after that 32.
        return 16 * (tier.ordinal() - VoltageTier.ULV.ordinal());
    }

    /** Running cost in EU/tick: an eighth of the tier's voltage. */
    public static int euPerTick(VoltageTier tier) {
        // This uses integer division, so a voltage of 32 costs 4 EU/tick.
        return tier.voltage / 8;
    }

    public boolean working() {
        return working;
    }

    /** Is this spot under a powered repellator's bubble. */
    public static boolean guarded(Level level, BlockPos pos) {
        Map<BlockPos, Integer> active;
        // The lock guards only the outer WeakHashMap. The inner map is concurrent, so it is
        // iterated without the lock.
        synchronized (ACTIVE) {
            active = ACTIVE.get(level);
        }
        if (active == null) return false;
        for (var entry : active.entrySet()) {
            int r = entry.getValue();
            // The cast to double keeps r * r from overflowing int. Radius 16 covers squared
            // distances up to 256, edge included.
            if (entry.getKey().distSqr(pos) <= (double) r * r) return true;
        }
        return false;
    }

    private void setActive(ServerLevel level, boolean on) {
        synchronized (ACTIVE) {
            // The weak keys let an unloaded level's entry be dropped.
            Map<BlockPos, Integer> active = ACTIVE.computeIfAbsent(level, l -> new ConcurrentHashMap<>());
            // The key is stored immutable so a mutable worldPosition cannot alter it, and removal
            // matches by equals.
            if (on) active.put(worldPosition.immutable(), radius(tier));
            else active.remove(worldPosition);
        }
    }

    @Override
    public void serverTick(ServerLevel level) {
        if (explodeIfOvervolted(level)) return;
        int energyBefore = energy;
        working = useEnergy(euPerTick(tier));
        // The shared map is touched only when working flips.
        if (working != registered) {
            setActive(level, working);
            registered = working;
        }
        setLit(working);
        //  an idle repellator changes nothing an autosave should write
        changedWhile(working || energy != energyBefore);
    }

    @Override
    public void setRemoved() {
        // Removal always unregisters, so a removed block leaves no bubble behind.
        if (level instanceof ServerLevel server) setActive(server, false);
        registered = false;
        super.setRemoved();
    }

    public @Nullable Component status() {
        return Component.translatable(
                working ? "message.belvatix.repellator_on" : "message.belvatix.repellator_off",
                radius(tier),
                euPerTick(tier));
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
        lines.add(InfoProvider.energy(energy, capacity()));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return new int[0];
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }
}
