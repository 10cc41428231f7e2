package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.WorldAcceleratorBlock;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.registry.MachineRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Speeds up things near it, for EU. Depending on the mode it either ticks
 * block entities in range extra times, or gives random ticks to random blocks.
 *
 * = The machine mode
 * Every ticking block entity in the cube of the radius gets extra ticks per tick,
 * up to MAX_TARGETS of them.
 *
 * - Radius scales with the tier (from ULV).
 * - Skips other accelerators, multiblock controllers and energy sources.
 * - Block entity types in the config blacklist are skipped.
 *
 * = The block mode
 * Random ticks to random blocks without a block entity in the cube of the
 * radius — crops, leaves, grass, sugar cane and such.
 */
public class WorldAcceleratorBlockEntity extends TieredMachineBlockEntity {
    /**
     * With MAX_EXTRA_TICKS at the same 4, extraTicks always equals radius.
     */
    public static final int MAX_RADIUS = 4;
    public static final int MAX_TARGETS = 32;
    public static final int MAX_EXTRA_TICKS = 4;

    private static final int[] NO_SLOTS = new int[0];

    public enum Mode {
        /** Extra ticks for block entities, through their ticker. */
        MACHINES,
        /** Random ticks for plain blocks. */
        BLOCKS;
    }

    private Mode mode = Mode.MACHINES;
    private int accelerated;
    /**
     * Cached targets are rebuilt every 40 ticks, not every tick.
     */
    private static final int RESCAN_TICKS = 40;

    public WorldAcceleratorBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.WORLD_ACCELERATOR.get(), pos, state, 0, ((WorldAcceleratorBlock) state.getBlock()).tier);
    }

    /**
     * r = clamp(tier - ULV, 1, MAX_RADIUS)
     */
    public static int radius(VoltageTier tier) {
        // ULV gives 0, clamped to 1. Two tiers above ULV give 2, and five or more give 4.
        return Math.min(MAX_RADIUS, Math.max(1, tier.ordinal() - VoltageTier.ULV.ordinal()));
    }

    /**
     * k = min(radius, MAX_EXTRA_TICKS)
     */
    public static int extraTicks(VoltageTier tier) {
        return Math.min(MAX_EXTRA_TICKS, radius(tier));
    }

    /**
     * voltage/8
     */
    public static int euPerTick(VoltageTier tier) {
        // Rounds down: voltage 128 gives 16 EU per extra tick.
        return tier.voltage / 8;
    }

    /**
     * Random ticks per tick of the block mode: 4 times k.
     */
    public static int randomTicks(VoltageTier tier) {
        // With k = 2 there are 8 random-tick attempts per tick.
        return 4 * extraTicks(tier);
    }

    public Mode mode() { return mode; }

    /**
     * Switches mode and forgets the cached targets.
     */
    public void toggleMode() {
        mode = mode == Mode.MACHINES ? Mode.BLOCKS : Mode.MACHINES;
        // Forces a rescan on the next MACHINES tick.
        rescanAt = Long.MIN_VALUE;
        targets.clear();
        setChanged();
    }

    public int accelerated() { return accelerated; }

    @Override
    public void serverTick(ServerLevel level) {
        if (explodeIfOvervolted(level)) return;
        // Counts targets or blocks served this tick; with the config off it stays 0 and the lamp
        // is off.
        accelerated = 0;
        if (TechyConfig.worldAccelerator()) {
            if (mode == Mode.MACHINES) accelerateMachines(level);
            else accelerateBlocks(level);
        }
        setLit(accelerated > 0);
        changedWhile(accelerated > 0);
    }

    // Block entities in the cube of the radius, rescanned every RESCAN_TICKS.
    private final List<BlockEntity> targets = new ArrayList<>();
    /**
     * Starts at MIN_VALUE, so the first tick after placing or loading scans; the targets list is
     * never saved.
     */
    private long rescanAt = Long.MIN_VALUE;

    private void accelerateMachines(ServerLevel level) {
        int extra = extraTicks(tier);
        // Cost is per target, not per tick: 16 EU/t with 2 extra ticks costs 32 per target.
        int cost = euPerTick(tier) * extra;
        if (energy < cost) return;
        long now = level.getGameTime();
        if (now >= rescanAt) { rescanAt = now + RESCAN_TICKS; scanTargets(level); }
        for (int t = 0; t < targets.size(); t++) {
            // At most MAX_TARGETS targets per tick, and energy is rechecked before each one.
            if (accelerated >= MAX_TARGETS || energy < cost) return;
            BlockEntity target = targets.get(t);
            if (target.isRemoved() || target.getLevel() != level) { rescanAt = now + 1; continue; } // gone: rescan next tick
            BlockState state = target.getBlockState();
            BlockEntityTicker<BlockEntity> ticker = tickerFor(level, state, target);
            // Targets without a ticker are skipped at no cost and do not count.
            if (ticker == null) continue;
            // Paid in full up front, even if the target is removed after its first extra tick.
            useEnergy(cost);
            // Extra ticks, stopping if the target gets removed in between.
            BlockPos at = target.getBlockPos();
            for (int i = 0; i < extra && !target.isRemoved(); i++) ticker.tick(level, at, state, target);
            accelerated++;
        }
    }

    /**
     * Collects the accelerable block entities in the cube of the radius,
     * except this one.
     */
    private void scanTargets(ServerLevel level) {
        // Keeps every match in the cube. MAX_TARGETS only limits how many are ticked.
        targets.clear();
        int r = radius(tier);
        var blacklist = TechyConfig.acceleratorBlacklist();
        // The cube is (2r+1)^3 positions: r = 4 scans 729, minus this one.
        for (BlockPos pos : BlockPos.betweenClosed(worldPosition.offset(-r, -r, -r), worldPosition.offset(r, r, r))) {
            if (pos.equals(worldPosition)) continue;
            BlockEntity target = level.getBlockEntity(pos);
            if (target == null || target.isRemoved() || !accelerable(target, blacklist)) continue;
            targets.add(target);
        }
    }

    /**
     * The server ticker of the target, or null if it has none.
     */
    @SuppressWarnings("unchecked")
    private static @Nullable BlockEntityTicker<BlockEntity> tickerFor(ServerLevel level, BlockState state, BlockEntity target) {
        // Called with a server level, so this is the server-side ticker.
        return state.getTicker(level, (BlockEntityType<BlockEntity>) target.getType());
    }

    /**
     * False for accelerators, multiblock controllers, energy sources and
     * blacklisted block entity types.
     */
    public static boolean accelerable(BlockEntity target, List<? extends String> blacklist) {
        if (target instanceof WorldAcceleratorBlockEntity) return false;
        if (target instanceof MultiblockControllerEntity) return false;
        if (target instanceof EnergySource) return false;
        Identifier id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(target.getType());
        // Blacklist entries are full ids such as "minecraft:furnace". Types with no registry key
        // are never blacklisted.
        return id == null || !blacklist.contains(id.toString());
    }

    private void accelerateBlocks(ServerLevel level) {
        int r = radius(tier);
        int cost = euPerTick(tier);
        // Every attempt counts toward randomTicks, but only a hit costs energy. Positions may
        // repeat within one tick.
        for (int i = 0; i < randomTicks(tier) && energy >= cost; i++) {
            BlockPos pos = worldPosition.offset(
                    level.getRandom().nextInt(2 * r + 1) - r,
                    level.getRandom().nextInt(2 * r + 1) - r,
                    level.getRandom().nextInt(2 * r + 1) - r);
            BlockState state = level.getBlockState(pos);
            // Blocks with a block entity are left to the machine mode.
            if (!state.isRandomlyTicking() || level.getBlockEntity(pos) != null) continue;
            useEnergy(cost);
            state.randomTick(level, pos, level.getRandom());
            accelerated++;
        }
    }

    public @Nullable Component status() {
        if (!TechyConfig.worldAccelerator()) return Component.translatable("message.belvatix.world_accelerator_disabled");
        return Component.translatable("message.belvatix.world_accelerator_status",
                Component.translatable("message.belvatix.world_accelerator_mode_" + mode.name().toLowerCase(Locale.ROOT)),
                radius(tier),
                extraTicks(tier) + 1, // 1 normal tick + extra
                accelerated);
    }

    @Override
    public void addInfo(List<Component> lines) {
        Component status = status();
        if (status != null) lines.add(status);
        lines.add(InfoProvider.energy(energy, capacity()));
    }

    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return false; }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }
    @Override protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    @Override protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return null; }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Mode is saved by ordinal. 1 means BLOCKS and any other value means MACHINES, so
        // reordering Mode changes saved worlds.
        mode = input.getIntOr("mode", 0) == 1 ? Mode.BLOCKS : Mode.MACHINES;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("mode", mode.ordinal());
    }
}
