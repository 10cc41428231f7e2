package com.belvatix.blockentity;

import com.mojang.serialization.Codec;
import com.belvatix.TechyConfig;
import com.belvatix.block.MachineBlock;
import com.belvatix.compat.OutputUnifier;
import com.belvatix.cover.Cover;
import com.belvatix.cover.CoverStorage;
import com.belvatix.cover.CoverType;
import com.belvatix.cover.Facades;
import com.belvatix.cover.MeterCovers;
import com.belvatix.cover.WirelessLinks;
import com.belvatix.cover.WirelessRedstone;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.Sunlight;
import com.belvatix.energy.VoltageTier;
import com.belvatix.hazard.MachineWeather;
import com.belvatix.item.BatteryItem;
import com.belvatix.item.UpgradeItem;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.MachineSettings;
import com.belvatix.machine.SideMode;
import com.belvatix.machine.VoidMode;
import com.belvatix.maintenance.Maintenance;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.pollution.Pollution;
import com.belvatix.remote.ReadoutCover;
import com.belvatix.wireless.WirelessGrid;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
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
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * Common machine state. Subclasses define the actual work in {@link #serverTick}.
 */
public abstract class MachineBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, InfoProvider {

    /**
     * Machines run every recipe type unless a subclass narrows this.
     */
    public boolean runsRecipeType(RecipeType<?> type) {
        return true;
    }

    /**
     * Redstone-control modes, cycled by {@link #cycleRedstoneMode}.
     */
    public static final int REDSTONE_IGNORED = 0;
    /**
     * These values are the cycle order used by cycleRedstoneMode, which wraps 2 back to 0.
     */
    public static final int REDSTONE_NEEDS_SIGNAL = 1;
    public static final int REDSTONE_NEEDS_NO_SIGNAL = 2;

    protected NonNullList<ItemStack> items;

    /**
     * Ticks between auto-output pushes.
     */
    private static final int OUTPUT_INTERVAL = 10;
    private static final int SOUND_INTERVAL = 40;
    private static final int COVER_INTERVAL = 10;
    // Items a conveyor cover moves per pass, times its rate.
    private static final int CONVEYOR_ITEMS = 8;
    // Fluid a pump cover moves per pass, times its rate.
    private static final int PUMP_MB = 500;
    private static final int SOLAR_COVER_EU = 2;
    private int redstoneMode = REDSTONE_IGNORED;
    /**
     * Push finished items out of the output face on its own.
     */
    private boolean autoOutput = true;
    // Stops work without changing any other state.
    private boolean paused;
    // At most one cover per side.
    private final EnumMap<Direction, Cover> covers = new EnumMap<>(Direction.class);
    // Speed upgrades a machine can hold; each allows one more speed step.
    public static final int MAX_SPEED_UPGRADES = 2;
    /**
     * This runs from 0 to MAX_SPEED_UPGRADES, and installUpgrade never goes past that.
     */
    private int speedUpgrades;
    private boolean mufflerUpgrade;
    // The battery that feeds this machine, or empty.
    private ItemStack battery = ItemStack.EMPTY;
    private final EnumMap<Direction, SideMode> itemSides = new EnumMap<>(Direction.class);
    private final EnumMap<Direction, SideMode> fluidSides = new EnumMap<>(Direction.class);
    private boolean inputSeparation;
    // Ghost circuit number, 0 (none) to 24.
    private int ghostCircuit;

    /**
     * Choices are saved as tag id to item id and read back through the item registry.
     */
    private static final Codec<java.util.Map<Identifier, Item>> OUTPUT_CHOICES_CODEC = Codec.unboundedMap(Identifier.CODEC, BuiltInRegistries.ITEM.byNameCodec());

    // How wet the machine has got from the weather; see MachineWeather.
    public int soaked;
    // Waxed machines are waterproof.
    public boolean waxed;
    /**
     * Bumps on every {@link #setChanged()} of any machine.
     */
    private static long changes;

    // Whether the machine was active on the previous call to changedWhile.
    private boolean activeLastTick;

    protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state);
        // Every slot starts empty, and loadAdditional keeps this size.
        items = NonNullList.withSize(slots, ItemStack.EMPTY);
    }

    /**
     * One tick of this machine's work, run only while it is not paused and redstone and controller covers allow.
     */
    public abstract void serverTick(ServerLevel level);

    // Waxed machines keep water out.
    public boolean waterproof() {
        return waxed;
    }

    // Whether this machine has a cover on the given face.
    public boolean hasCover(Direction face) {
        return covers.containsKey(face);
    }

    /**
     * The count of {@link #setChanged()} calls across all machines. Compare two readings to ask whether anything changed in between.
     */
    public static long changes() {
        // This is static and not saved, so it counts from zero each time the game starts.
        return changes;
    }

    @Override
    public void setChanged() {
        // One counter is shared by every machine in every level. Only differences between readings
        // mean anything.
        changes++;
        super.setChanged();
    }

    /**
     * Marks the machine changed while active, and once more on the call after it stops.
     */
    protected void changedWhile(boolean active) {
        // The extra call after the machine stops saves its idle state. Without it, the last active
        // state would be what stays saved.
        if (active || activeLastTick) {
            setChanged();
        }
        activeLastTick = active;
    }

    /**
     * Entry point from the block ticker: runs auto-output (work-independent, cheap), then the subclass's {@link #serverTick} if enabled. Subclasses override {@link #serverTick} rather than this so the pipe-out behavior is uniform.
     */
    public final void tick(ServerLevel level) {
        // This runs first so a lit change held back by LIT_MIN_TICKS still lands while the machine
        // is paused or blocked.
        applyLit();
        MachineWeather.tick(this, level);
        // The weather step can remove the block, and nothing below may act on a removed machine.
        if (isRemoved()) return;
        // Charge the machine from its battery before anything else asks whether it
        // has power.
        if (!battery.isEmpty()) drawFromBattery();
        // Auto-output runs only every OUTPUT_INTERVAL ticks, and only while there is output. A
        // closed shutter or a side mode that blocks output stops it.
        if (autoOutput && outputSlots().length > 0 && level.getGameTime() % OUTPUT_INTERVAL == 0 && anyOutput() && coverOpen(outputFace()) && itemSide(outputFace()).allowsOut()) {
            pushItems(level, outputFace(), Integer.MAX_VALUE, stack -> true);
        }
        autoOutputFluids(level);
        if (!covers.isEmpty() && level.getGameTime() % COVER_INTERVAL == 0) {
            tickCovers(level);
        }
        // Volatile materials blow before the machine's work runs.
        if (explodeIfPending(level)) return;
        // An explosion may not report itself, yet still remove the block. This check stops the
        // tick anyway.
        if (isRemoved()) return;
        // Paused, redstone-blocked or controller-blocked machines do no work.
        if (paused || !redstoneAllows(level) || !controllerCoversAllow(level)) {
            reportIdle(paused ? com.belvatix.multiblock.IdleReason.PAUSED : com.belvatix.multiblock.IdleReason.DISABLED);
            setLit(false);
            return;
        }
        serverTick(level);
        playWorkingSound(level);
        pollute(level);
    }

    /**
     * Whether this machine accepts speed-upgrade items. Off by default; machines opt in by overriding this.
     */
    public boolean acceptsSpeedUpgrades() {
        return false;
    }

    /**
     * Whether this machine takes a muffler upgrade: only polluting machines that are not multiblock controllers.
     */
    public boolean acceptsMufflerUpgrade() {
        // Only machines that pollute can take a muffler, and multiblock controllers never can.
        return pollutionPerSecond() > 0 && !(this instanceof MultiblockControllerEntity);
    }

    public int speedUpgrades() {
        return speedUpgrades;
    }

    public boolean hasMufflerUpgrade() {
        return mufflerUpgrade;
    }

    /**
     * Fits one upgrade, or says why not (a {@code message.belvatix.upgrade_*} key for the player to see). Speed stacks up to {@link #MAX_SPEED_UPGRADES}; there is only one muffler to fit.
     */
    public String installUpgrade(UpgradeItem.Type type) {
        switch (type) {
            case SPEED -> {
                // Refusals return before any state changes, so a refused upgrade marks nothing
                // changed.
                if (!acceptsSpeedUpgrades()) return "message.belvatix.upgrade_unsupported";
                if (speedUpgrades >= MAX_SPEED_UPGRADES) return "message.belvatix.upgrade_full";
                speedUpgrades++;
            }
            case MUFFLER -> {
                if (!acceptsMufflerUpgrade()) return "message.belvatix.upgrade_unsupported";
                if (mufflerUpgrade) return "message.belvatix.upgrade_full";
                mufflerUpgrade = true;
            }
        }
        // This is reached only after an upgrade was fitted.
        setChanged();
        return "message.belvatix.upgrade_installed";
    }

    // A side mode by its saved name, or null: an old save may name a mode the
    // enum no longer has.
    private static @Nullable SideMode sideMode(String name) {
        try {
            // Unknown names come back as null, so one stale side mode does not fail the whole
            // load.
            return SideMode.valueOf(name);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    /**
     * Takes every installed upgrade and the battery back out, as items for whoever removes them.
     */
    public java.util.List<net.minecraft.world.item.ItemStack> removeUpgrades() {
        java.util.List<net.minecraft.world.item.ItemStack> removed = new java.util.ArrayList<>();
        // All speed upgrades come back as one stack of that count.
        if (speedUpgrades > 0) removed.add(new net.minecraft.world.item.ItemStack(com.belvatix.registry.ModItems.UPGRADES.get(UpgradeItem.Type.SPEED).get(), speedUpgrades));
        if (mufflerUpgrade) removed.add(new net.minecraft.world.item.ItemStack(com.belvatix.registry.ModItems.UPGRADES.get(UpgradeItem.Type.MUFFLER).get()));
        // The battery is returned as the fitted stack itself, and the field is then cleared.
        if (!battery.isEmpty()) removed.add(battery);
        speedUpgrades = 0;
        mufflerUpgrade = false;
        // Everything is cleared, so a second call returns an empty list.
        battery = ItemStack.EMPTY;
        setChanged();
        return removed;
    }

    /**
     * Whether a battery can feed this machine: an electric, processing or tiered machine that is not storage, with a battery whose voltage it can take.
     */
    public boolean acceptsBattery(net.minecraft.world.item.ItemStack stack) {
        // The battery's voltage must not exceed what the machine can take.
        return this instanceof com.belvatix.energy.EnergySink sink
                && !sink.isStorage()
                && BatteryItem.storage(stack)
                && ((BatteryItem) stack.getItem()).tier.voltage <= sink.maxInputVoltage()
                && (this instanceof ElectricMachineBlockEntity
                    || this instanceof ProcessingMachineBlockEntity
                    || this instanceof TieredMachineBlockEntity);
    }

    public net.minecraft.world.item.ItemStack battery() {
        return battery;
    }

    /**
     * Puts {@code stack} in and returns the old battery, which may be empty.
     */
    public net.minecraft.world.item.ItemStack swapBattery(net.minecraft.world.item.ItemStack stack) {
        // No check is made here; callers test acceptsBattery first.
        net.minecraft.world.item.ItemStack old = battery;
        battery = stack;
        setChanged();
        return old;
    }

    // Feeds the machine from its battery once per tick.
    private void drawFromBattery() {
        if (!(this instanceof com.belvatix.energy.EnergySink sink)
                || !(battery.getItem() instanceof BatteryItem cell)) {
            return;
        }
        // At most the battery's voltage per tick.
        int eu = (int) Math.min(cell.energy(battery), cell.tier.voltage);
        // A battery above the machine's input voltage feeds nothing, and its charge is left
        // untouched.
        if (eu <= 0 || cell.tier.voltage > sink.maxInputVoltage()) {
            return;
        }
        // Drain the battery only when the machine took the packet.
        if (sink.acceptPackets(cell.tier.voltage, 1, eu) > 0) {
            cell.setEnergy(battery, cell.energy(battery) - eu);
        }
    }

    /**
     * How many speed-upgrade steps apply this cycle, limited by the energy budget and the duration floor, up to {@link #speedUpgrades}.
     */
    protected int activeSpeedSteps(int euPerTick, int maxEuPerTick, int duration) {
        // Steps never exceed the fitted upgrades, the budget, or the duration floor.
        return speedSteps(speedUpgrades, euPerTick, maxEuPerTick, duration);
    }

    public static int speedSteps(int upgrades, int euPerTick, int maxEuPerTick, int duration) {
        // Each step needs three times the energy and must still leave at least
        // one tick of duration.
        int steps = 0;
        long eu = euPerTick;
        // Each step triples the energy and needs the duration halved again to stay at one tick or
        // more. The running total is a long so repeated tripling cannot overflow. For example, 30
        // EU/t with a 128 budget gives one step, since 90 fits and 270 does not. A duration of 3
        // also stops after one step, because 3 >> 2 is 0.
        while (steps < upgrades && eu * 3 <= maxEuPerTick && (duration >> (steps + 1)) >= 1) {
            eu *= 3;
            steps++;
        }
        return steps;
    }

    // Lists fitted upgrades in the machine's readout.
    protected void upgradeInfo(java.util.List<net.minecraft.network.chat.Component> lines) {
        if (speedUpgrades > 0) lines.add(net.minecraft.network.chat.Component.translatable("message.belvatix.speed_upgrades", speedUpgrades));
        if (mufflerUpgrade) lines.add(net.minecraft.network.chat.Component.translatable("message.belvatix.muffler_upgraded"));
    }

    // --- Pollution ------------------------------------------------------

    /**
     * Smog this machine makes per second while it runs, before mufflers. None by default.
     */
    public int pollutionPerSecond() {
        return 0;
    }

    // Adds a second's smog every 20 ticks while lit, offset by position so
    // machines do not all add on the same tick.
    private void pollute(ServerLevel level) {
        // The position offset spreads machines over the 20 ticks. Each machine still adds
        // pollution once a second.
        if ((level.getGameTime() + worldPosition.hashCode()) % 20 != 0 || !TechyConfig.pollution()) {
            return;
        }
        BlockState state = getBlockState();
        // Pollution is added only while the block shows lit, so idle machines add none.
        if (!state.hasProperty(MachineBlock.LIT) || !state.getValue(MachineBlock.LIT)) {
            return;
        }
        int amount = pollutionPerSecond();
        if (amount <= 0) return;
        // A multiblock's own mufflers reduce it; a muffler upgrade removes three quarters.
        if (this instanceof MultiblockControllerEntity multiblock) {
            // The structure's own mufflers cut the amount first. Controllers never take the
            // upgrade, so the two cuts do not stack through installUpgrade.
            amount = multiblock.structure().muffle(level, amount);
        }
        if (mufflerUpgrade) {
            // Integer division rounds down, so 10 becomes 2 and anything under 4 becomes 0.
            amount /= 4;
        }
        Pollution.add(level, worldPosition, TechyConfig.pollution(amount));
    }

    /**
     * The sound this machine hums at while it runs, or none.
     */
    protected @Nullable SoundEvent workingSound() {
        return null;
    }

    // Plays the working sound every SOUND_INTERVAL ticks while lit.
    private void playWorkingSound(ServerLevel level) {
        BlockState state = getBlockState();
        // Sound plays only while the block shows lit and the config allows machine sounds.
        if (!state.hasProperty(MachineBlock.LIT) || !state.getValue(MachineBlock.LIT) || !TechyConfig.machineSounds()) return;
        // Offset by position so batteries of the same machine do not pulse in
        // lockstep, which would sound like one machine, louder.
        if ((level.getGameTime() + worldPosition.hashCode()) % SOUND_INTERVAL != 0) return;
        SoundEvent sound = workingSound();
        if (sound != null) {
            // The pitch varies between 0.9 and 1.1 so machines running together do not sound
            // identical.
            level.playSound(null, worldPosition, sound, net.minecraft.sounds.SoundSource.BLOCKS, 0.3f, 0.9f + level.getRandom().nextFloat() * 0.2f);
        }
    }

    @Override
    public void addInfo(java.util.List<net.minecraft.network.chat.Component> lines) {
    }

    protected int[] outputSlots() {
        // Machines with no output slots never auto-output, as tick checks the length.
        return NO_SLOTS;
    }

    protected static final int[] NO_SLOTS = new int[0];

    /**
     * The output slots a cover pushes from; the machine's {@link #outputSlots} unless overridden.
     */
    public int[] coverOutputSlots() {
        // Covers push from these slots, which may differ from what auto-output uses.
        return outputSlots();
    }

    /**
     * The machine's settings as read-only data for its screen: redstone mode, auto-output, and which options the machine supports.
     */
    public ContainerData settingsData() {
        return settings;
    }

    /**
     * The screen reads these by index, so the order here is the protocol. Indexes 0 to 12 must
     * stay in step with SETTINGS_COUNT.
     */
    private final ContainerData settings = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> redstoneMode;
                case 1 -> autoOutput ? 1 : 0;
                // 1 means this machine has output slots, so the screen can show the auto-output
                // toggle.
                case 2 -> outputSlots().length > 0 ? 1 : 0;
                case 3 -> inputSeparation ? 1 : 0;
                case 4 -> supportsInputSeparation() ? 1 : 0;
                case 5 -> ghostCircuit;
                case 6 -> supportsGhostCircuit() ? 1 : 0;
                case 7 -> recipeLocked() ? 1 : 0;
                case 8 -> supportsRecipeLock() ? 1 : 0;
                // The ordinal is sent, so reordering VoidMode changes what the screen shows.
                case 9 -> voidMode().ordinal();
                case 10 -> supportsVoidMode() ? 1 : 0;
                case 11 -> batchMode() ? 1 : 0;
                case 12 -> supportsBatchMode() ? 1 : 0;
                default -> 0;
            };
        }

        // This is empty on purpose: settings change through the setters, never through the
        // screen's data slots.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return SETTINGS_COUNT;
        }
    };

    /**
     * This must equal the number of cases in settingsData's get.
     */
    public static final int SETTINGS_COUNT = 13;

    public boolean paused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        // Pausing only stops work. Covers, auto-output and the battery still run in tick.
        this.paused = paused;
        setChanged();
    }

    /**
     * Records why the machine is not working; the default ignores it.
     */
    protected void reportIdle(com.belvatix.multiblock.IdleReason reason) {
    }

    protected boolean autoOutput() {
        return autoOutput;
    }

    /**
     * Cycles the redstone mode: ignored, needs signal, needs no signal.
     */
    public void cycleRedstoneMode() {
        // The mode wraps modulo 3 through ignored, needs signal and needs no signal.
        redstoneMode = (redstoneMode + 1) % 3;
        setChanged();
    }

    /**
     * Turns auto-output on or off.
     */
    public void setAutoOutput(boolean on) {
        autoOutput = on;
        setChanged();
    }

    public void toggleAutoOutput() {
        autoOutput = !autoOutput;
        setChanged();
    }

    // Per-face item and fluid side modes; DEFAULT when none was set.
    public SideMode itemSide(Direction face) {
        // A face with no entry reads as DEFAULT.
        return itemSides.getOrDefault(face, SideMode.DEFAULT);
    }

    public SideMode fluidSide(Direction face) {
        return fluidSides.getOrDefault(face, SideMode.DEFAULT);
    }

    /**
     * Cycles one face's mode for items or fluids and returns the new mode. Neighbours are told, so cached capabilities refresh.
     */
    public SideMode cycleSide(Direction face, boolean fluids) {
        EnumMap<Direction, SideMode> sides = fluids ? fluidSides : itemSides;
        SideMode mode = sides.getOrDefault(face, SideMode.DEFAULT).next();
        // DEFAULT is stored as absence, so the maps hold, and save, only faces that were changed.
        if (mode == SideMode.DEFAULT) sides.remove(face); else sides.put(face, mode);
        coversChanged();
        return mode;
    }

    // Every slot any face exposes, minus the automation output slots.
    public int[] automationInputSlots() {
        java.util.BitSet slots = new java.util.BitSet();
        for (Direction face : Direction.values()) {
            // The BitSet merges slots that several faces expose and returns them in ascending
            // order.
            for (int slot : getSlotsForFace(face)) slots.set(slot);
        }
        for (int slot : automationOutputSlots()) slots.clear(slot);
        return slots.stream().toArray();
    }

    // Whether automation may insert this stack into the slot; canPlaceItem
    // unless overridden.
    public boolean automationAccepts(int slot, ItemStack stack) {
        // Automation gets the same slot rules as canPlaceItem unless a subclass narrows them.
        return canPlaceItem(slot, stack);
    }

    // Slots automation may take from; the output slots unless overridden.
    public int[] automationOutputSlots() {
        // Automation takes only from the output slots unless a subclass widens this.
        return outputSlots();
    }

    public boolean inputSeparation() {
        return inputSeparation;
    }

    public void toggleInputSeparation() {
        inputSeparation = !inputSeparation;
        setChanged();
    }

    protected boolean supportsInputSeparation() {
        return false;
    }

    /**
     * Whether this machine supports input separation.
     */
    public boolean canSeparateInputs() {
        // This is the public view of supportsInputSeparation, which subclasses override.
        return supportsInputSeparation();
    }

    // 0 means no ghost circuit; otherwise 1 to 24.
    public int ghostCircuit() {
        return ghostCircuit;
    }

    public void setGhostCircuit(int circuit) {
        // Out-of-range picks are clamped: 30 becomes 24 and -1 becomes 0.
        int clamped = Math.clamp(circuit, 0, 24);
        // An unchanged circuit does not mark the machine changed.
        if (clamped == ghostCircuit) return;
        ghostCircuit = clamped;
        setChanged();
    }

    public boolean supportsGhostCircuit() {
        return false;
    }

    // Whether auto-output is on.
    public boolean autoOutputOn() {
        return autoOutput;
    }

    // Recipe lock: off and unsupported unless a subclass overrides these.

    public boolean supportsRecipeLock() {
        return false;
    }

    public boolean recipeLocked() {
        return false;
    }

    /**
     * Flips the recipe lock and returns the new state; does nothing by default.
     */
    public boolean toggleRecipeLock() {
        return false;
    }

    // Void mode: always PROTECT unless a subclass overrides these.

    public boolean supportsVoidMode() {
        return false;
    }

    public VoidMode voidMode() {
        return VoidMode.PROTECT;
    }

    public void setVoidMode(VoidMode mode) {
    }

    // Batch mode: off and unsupported unless a subclass overrides these.

    public boolean supportsBatchMode() {
        return false;
    }

    public boolean batchMode() {
        return false;
    }

    public void setBatchMode(boolean on) {
    }

    // Copies the machine's settings, sides and cover settings for pasting onto
    // another machine.

    public void saveSettings(net.minecraft.world.level.storage.ValueOutput output) {
        output.putInt("redstone_mode", redstoneMode);
        output.putBoolean("auto_output", autoOutput);
        if (supportsInputSeparation()) output.putBoolean("input_separation", inputSeparation);
        if (supportsGhostCircuit()) output.putInt("ghost_circuit", ghostCircuit);
        // Every configured face per rail.
        itemSides.forEach((face, mode) -> output.putString("item_side_" + face.getName(), mode.name()));
        fluidSides.forEach((face, mode) -> output.putString("fluid_side_" + face.getName(), mode.name()));
        // Settings of each cover, by face.
        covers.forEach((face, cover) -> MachineSettings.saveCover(output.child("cover_" + face.getName()), cover));
    }

    /**
     * Sides mapped through {@code turn} on the way in: a template copied facing
     * one way and pasted facing another keeps its automation pointing out of
     * the same part of the machine.
     */
    public void loadSettings(net.minecraft.world.level.storage.ValueInput input, java.util.function.UnaryOperator<Direction> turn) {
        // Wrapped into the three valid modes.
        redstoneMode = Math.floorMod(input.getIntOr("redstone_mode", redstoneMode), 3);
        autoOutput = input.getBooleanOr("auto_output", autoOutput);
        if (supportsInputSeparation()) inputSeparation = input.getBooleanOr("input_separation", inputSeparation);
        if (supportsGhostCircuit()) setGhostCircuit(input.getIntOr("ghost_circuit", ghostCircuit));
        // All side modes are cleared first, so faces the template left at DEFAULT end up at
        // DEFAULT here too.
        itemSides.clear();
        fluidSides.clear();
        for (Direction face : Direction.values()) {
            // turn maps the face a setting was saved for onto the face it applies to now.
            Direction to = turn.apply(face);
            input.getString("item_side_" + face.getName()).flatMap(MachineSettings::side).ifPresent(mode -> itemSides.put(to, mode));
            input.getString("fluid_side_" + face.getName()).flatMap(MachineSettings::side).ifPresent(mode -> fluidSides.put(to, mode));
            // Keep the face's own cover type and identity; only its settings move.
            Cover cover = covers.get(to);
            // Covers are looked up on the turned face. A template cover for a face that has no
            // cover here is ignored.
            if (cover != null) input.child("cover_" + face.getName()).ifPresent(saved -> MachineSettings.loadCover(saved, cover));
        }
        setChanged();
        // The sides moved, so whatever capability a neighbor cached is stale.
        coversChanged();
    }

    /**
     * Whether the powered-state + redstone-mode setting allows the machine to tick right now.
     */
    private boolean redstoneAllows(ServerLevel level) {
        return switch (redstoneMode) {
            case REDSTONE_NEEDS_SIGNAL -> level.hasNeighborSignal(worldPosition);
            case REDSTONE_NEEDS_NO_SIGNAL -> !level.hasNeighborSignal(worldPosition);
            default -> true;
        };
    }

    /**
     * The face opposite the block's front, where auto-output goes by default; {@code DOWN} for blocks without a facing.
     */
    protected Direction back() {
        BlockState state = getBlockState();
        return state.hasProperty(MachineBlock.FACING) ? state.getValue(MachineBlock.FACING).getOpposite() : Direction.DOWN;
    }

    private boolean anyOutput() {
        for (int slot : outputSlots()) {
            if (!getItem(slot).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Pushes pending fluid output out of this machine's own tanks; nothing by default.
     */
    protected void autoOutputFluids(net.minecraft.server.level.ServerLevel level) {
    }

    /**
     * Detonates a volatile load and reports whether it did, so {@link #tick} stops there. Nothing by default.
     */
    protected boolean explodeIfPending(net.minecraft.server.level.ServerLevel level) {
        return false;
    }

    /**
     * The face auto-output pushes out of: the rear by default, unless a machine overrides this.
     */
    protected Direction outputFace() {
        return back();
    }

    private int pushItems(ServerLevel level, Direction back, int limit, java.util.function.Predicate<ItemStack> passes) {
        // The target is the neighbour's handler on the face looking back at this machine.
        return pushItemsMatching(level.getCapability(Capabilities.Item.BLOCK, worldPosition.relative(back), back.getOpposite()), limit, passes);
    }

    // Pushes output stacks of the given item (any item when null) into target
    // and returns how many moved. A null target moves nothing.
    public int pushItemsTo(@Nullable ResourceHandler<ItemResource> target, int limit, @Nullable Item filter) {
        // A null filter passes every item.
        return pushItemsMatching(target, limit, stack -> filter == null || stack.is(filter));
    }

    // Pushes matching output stacks into target, up to limit items, and
    // returns how many moved.
    public int pushItemsMatching(@Nullable ResourceHandler<ItemResource> target, int limit, java.util.function.Predicate<ItemStack> passes) {
        // A missing target moves nothing and leaves the machine unchanged.
        if (target == null) return 0;
        int total = 0;
        for (int slot : coverOutputSlots()) {
            ItemStack stack = items.get(slot);
            // Once the limit is reached the rest of the slots are skipped. Each slot moves in its
            // own transaction.
            if (stack.isEmpty() || total >= limit || !passes.test(stack)) continue;
            try (Transaction transaction = Transaction.openRoot()) {
                // The stack shrinks only by what the target committed to take.
                int moved = ResourceHandlerUtil.insertStacking(target, ItemResource.of(stack), Math.min(stack.getCount(), limit - total), transaction);
                if (moved > 0) {
                    transaction.commit();
                    stack.shrink(moved);
                    total += moved;
                }
            }
        }
        // The machine is marked changed once, only when something moved.
        if (total > 0) setChanged();
        return total;
    }

    // Pushes output items through a robot arm cover in its transfer mode.
    private void pushBatch(ServerLevel level, Direction face, int amount, java.util.function.Predicate<ItemStack> passes, Cover.Transfer mode, int rate) {
        ResourceHandler<ItemResource> target = level.getCapability(Capabilities.Item.BLOCK, worldPosition.relative(face), face.getOpposite());
        // With no neighbouring handler there is nothing to push into.
        if (target == null) return;
        // Keep tops the far side up to amount; any moves up to amount times
        // rate; exact moves whole batches.
        if (mode != Cover.Transfer.EXACT) {
            // ANY spends one shared budget of amount times rate. KEEP has no shared budget, since
            // each slot tops the target up to amount.
            int left = mode == Cover.Transfer.ANY ? amount * rate : amount;
            for (int slot : coverOutputSlots()) {
                ItemStack stack = items.get(slot);
                if (stack.isEmpty() || !passes.test(stack) || left <= 0) continue;
                ItemResource resource = ItemResource.of(stack);
                // In KEEP mode each slot sends only the shortfall of what the target already holds
                // of that item. For example, an amount of 16 with 10 held sends 6. In ANY mode the
                // slots share one budget of amount times rate.
                int want = Math.min(stack.getCount(), mode == Cover.Transfer.ANY ? left : amount - (int) Math.min(amount, held(target, resource)));
                if (want <= 0) continue;
                try (Transaction transaction = Transaction.openRoot()) {
                    int moved = ResourceHandlerUtil.insertStacking(target, resource, want, transaction);
                    // Leaving the block without a commit rolls the insert back when the
                    // transaction closes, so the stack is not shrunk.
                    if (moved <= 0) continue;
                    transaction.commit();
                    stack.shrink(moved);
                    if (mode == Cover.Transfer.ANY) left -= moved;
                    setChanged();
                }
            }
        } else {
            // The loop stops at the first batch that cannot go whole. Each moved batch marks the
            // machine changed.
            for (int batch = 0; batch < rate && pushOneBatch(target, amount, passes); batch++) {
                setChanged();
            }
        }
    }

    // Pushes exactly amount of one resource; false when no resource can go whole.
    private boolean pushOneBatch(ResourceHandler<ItemResource> target, int amount, java.util.function.Predicate<ItemStack> passes) {
        // This holds resources already tried in this call, so a resource spread over several slots
        // is tried once.
        Set<ItemResource> tried = new HashSet<>();
        for (int slot : coverOutputSlots()) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty() || !passes.test(stack)) continue;
            ItemResource resource = ItemResource.of(stack);
            // Each resource is tried once, counting every output slot that holds it.
            if (!tried.add(resource)) continue;
            int total = 0;
            for (int other : coverOutputSlots()) {
                // The batch may be spread over several output slots, so the total counts every
                // slot holding the same resource.
                if (ItemResource.of(items.get(other)).equals(resource)) total += items.get(other).getCount();
            }
            if (total < amount) continue;
            try (Transaction transaction = Transaction.openRoot()) {
                // The insert must take the whole batch or nothing. A partial insert is rolled
                // back, and the next resource is tried.
                if (ResourceHandlerUtil.insertStacking(target, resource, amount, transaction) != amount) continue;
                transaction.commit();
            }
            // The batch is taken only after the commit, from as many slots as it needs. Empty
            // slots never match a real resource.
            int left = amount;
            for (int other : coverOutputSlots()) {
                // The batch is spread over as many slots as it needs, stopping once it is
                // complete.
                if (left <= 0) break;
                ItemStack from = items.get(other);
                if (ItemResource.of(from).equals(resource)) {
                    int taken = Math.min(left, from.getCount());
                    from.shrink(taken);
                    left -= taken;
                }
            }
            // This returns after one batch, so the caller's loop decides how many batches go, up
            // to the cover's rate.
            return true;
        }
        return false;
    }

    // --- Covers ---------------------------------------------------------

    public @Nullable Cover cover(Direction face) {
        return covers.get(face);
    }

    public java.util.Map<Direction, Cover> covers() {
        return java.util.Collections.unmodifiableMap(covers);
    }

    public boolean hasCovers() {
        return !covers.isEmpty();
    }

    /**
     * Puts a cover on {@code face}. Returns false when that face already has one.
     */
    public boolean addCover(Direction face, CoverType type) {
        // A face holds one cover at most, and a new cover never replaces an old one.
        if (covers.containsKey(face)) return false;
        covers.put(face, new Cover(type));
        coversChanged();
        return true;
    }

    public @Nullable Cover removeCover(Direction face) {
        Cover removed = covers.remove(face);
        if (removed != null) coversChanged();
        return removed;
    }

    /**
     * Transfers ownership of owned covers, and their wireless frequencies, to {@code player}.
     */
    public void claimCovers(Player player) {
        boolean changed = false;
        for (Cover cover : covers.values()) {
            // Covers with no owner stay ownerless. Only covers owned by someone else change owner.
            if (cover.owner != null && !cover.owner.equals(player.getUUID())) {
                cover.owner = player.getUUID();
                cover.ownerName = player.getGameProfile().name();
                changed = true;
            }
            // Wireless covers move to the player's frequency namespace.
            if (!cover.frequencyOwner.isEmpty()) {
                // An empty frequency owner marks a non-wireless cover, so only wireless covers
                // move, even when the player already owned them.
                cover.frequencyOwner = WirelessGrid.ownerOf(player);
                cover.frequencyPlacer.set(player);
                changed = true;
            }
        }
        if (changed) coversChanged();
    }

    /**
     * Persist and notify clients: covers are visible state.
     */
    public void coversChanged() {
        setChanged();
        if (level != null) {
            // Flag 3 updates neighbours and sends to clients. The neighbour update below reaches
            // blocks that read this face's signal or capabilities.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
            // Drop cached capabilities so a cover change takes effect immediately.
            level.invalidateCapabilities(worldPosition);
        }
    }

    /**
     * The redstone signal a detector-type cover emits from its face; zero otherwise.
     */
    public int coverSignal(Direction face) {
        Cover cover = covers.get(face);
        // Only the detector kinds emit. Every other cover's signal field is ignored here.
        return cover != null && isDetector(cover.type.kind) ? cover.signal : 0;
    }

    private static boolean isDetector(CoverType kind) {
        return kind == CoverType.ENERGY_DETECTOR || kind == CoverType.ITEM_DETECTOR || kind == CoverType.FLUID_DETECTOR
                || kind == CoverType.ADVANCED_ENERGY_DETECTOR || kind == CoverType.ADVANCED_ITEM_DETECTOR || kind == CoverType.ADVANCED_FLUID_DETECTOR
                || kind == CoverType.WIRELESS_REDSTONE || kind == CoverType.MAINTENANCE_ALARM || kind == CoverType.ACTIVITY_DETECTOR
                || kind == CoverType.PLAYER_DETECTOR || kind == CoverType.POLLUTION_DETECTOR || kind == CoverType.READOUT
                || kind == CoverType.ITEM_TALLY || kind == CoverType.FLUID_TALLY;
    }

    // True when this formed multiblock's maintenance port reports problems.
    private boolean needsMaintenance(ServerLevel level) {
        // This applies only to a formed multiblock, and only where maintenance is enabled for it.
        if (!(this instanceof MultiblockControllerEntity controller) || !controller.structure().isFormed()) return false;
        if (!Maintenance.enabledFor(level, this)) return false;
        MaintenancePortBlockEntity port = Maintenance.port(level, controller.structure());
        return port != null && port.problemCount() > 0;
    }

    private boolean poweredAt(Level level, Direction face) {
        // This reads the signal the neighbour on that face sends back toward this machine.
        return level.getSignal(worldPosition.relative(face), face) > 0;
    }

    // A machine-controller cover lets the machine run only while its face is
    // powered, or only while it is unpowered when inverted.
    private boolean controllerCoversAllow(Level level) {
        // Without covers there are no controller covers, so the machine may run.
        if (covers.isEmpty()) return true;
        for (java.util.Map.Entry<Direction, Cover> entry : covers.entrySet()) {
            Cover cover = entry.getValue();
            // importing inverts the controller. Any single controller cover that is not satisfied
            // stops the machine.
            if (cover.type.kind == CoverType.MACHINE_CONTROLLER && poweredAt(level, entry.getKey()) == cover.importing) {
                return false;
            }
        }
        return true;
    }

    // Whether the cover lets anything through at all. False while a shutter on
    // this side is unpowered, or powered when inverted.
    public boolean coverOpen(@Nullable Direction side) {
        Cover cover = side == null ? null : covers.get(side);
        // Only a shutter can close a face. Without a level there is no signal to read, so the face
        // counts as open.
        return cover == null || cover.type.kind != CoverType.SHUTTER || level == null || poweredAt(level, side) != cover.importing;
    }

    // Whether the covered face lets this fluid through.
    public boolean coverAllowsFluid(@Nullable Direction side, FluidResource resource) {
        if (!coverOpen(side)) return false;
        Cover cover = side == null ? null : covers.get(side);
        // Fluid tag filter: passes fluids in its tag.
        if (cover != null && cover.type.kind == CoverType.FLUID_TAG_FILTER) return cover.passesFluidTag(resource.getFluid());
        // A fluid filter with no fluid set passes everything. blacklist turns the match around.
        return cover == null || cover.type.kind != CoverType.FLUID_FILTER || cover.fluid == null
                || resource.getFluid().isSame(cover.fluid) != cover.blacklist;
    }

    /**
     * How full this machine is as energy, 0-1, or a negative number for one that holds none.
     */
    public float energyFill() {
        return -1f;
    }

    /**
     * How far the current recipe has got, 0-1, or negative for an idle machine.
     */
    public float progressFill() {
        return -1f;
    }

    // One cover transfer in the cover's mode.
    private static <T extends Resource> void transfer(Cover.Transfer mode, @Nullable ResourceHandler<T> from, @Nullable ResourceHandler<T> to, java.util.function.Predicate<T> filter, int amount) {
        // A face with no handler on either side moves nothing.
        if (from == null || to == null) return;
        switch (mode) {
            // Exactly amount of one resource, or nothing.
            case EXACT -> moveExactly(from, to, filter, amount);
            case ANY -> ResourceHandlerUtil.move(from, to, filter, amount, null);
            case KEEP -> keepStocked(from, to, filter, amount);
        }
    }

    // Move until the far side holds `amount` of each resource this pipe carries,
    // counted per resource.
    private static <T extends Resource> void keepStocked(ResourceHandler<T> from, ResourceHandler<T> to, java.util.function.Predicate<T> filter, int amount) {
        Set<T> seen = new HashSet<>();
        for (int i = 0; i < from.size(); i++) {
            T resource = from.getResource(i);
            // Each distinct resource is stocked once, however many slots hold it.
            if (resource.isEmpty() || !filter.test(resource) || !seen.add(resource)) continue;
            long held = held(to, resource);
            // held is below amount here, so the cast cannot go negative.
            if (held < amount) ResourceHandlerUtil.move(from, to, resource::equals, (int) (amount - held), null);
        }
    }

    private static <T extends Resource> long held(ResourceHandler<T> handler, T resource) {
        long held = 0;
        for (int i = 0; i < handler.size(); i++) {
            // This sums every slot holding the resource, so stock split across slots counts in
            // full.
            if (handler.getResource(i).equals(resource)) held += handler.getAmountAsLong(i);
        }
        return held;
    }

    // Pulls for a robot arm cover: up to rate exact batches, or the mode's
    // amount otherwise.
    private static void pullBatches(Cover.Transfer mode, @Nullable ResourceHandler<ItemResource> from, @Nullable ResourceHandler<ItemResource> to, java.util.function.Predicate<ItemResource> filter, int amount, int rate) {
        switch (mode) {
            case EXACT -> {
                for (int batch = 0; batch < rate; batch++) {
                    if (!moveExactly(from, to, filter, amount)) break;
                }
            }
            // ANY moves the whole batch budget at once. KEEP ignores the rate, since the target
            // only needs to reach amount.
            case ANY -> transfer(mode, from, to, filter, amount * rate);
            case KEEP -> transfer(mode, from, to, filter, amount);
        }
    }

    // Move `amount` of one matching resource in a single all-or-nothing step.
    private static <T extends Resource> boolean moveExactly(@Nullable ResourceHandler<T> from, @Nullable ResourceHandler<T> to, java.util.function.Predicate<T> filter, int amount) {
        if (from == null || to == null) return false;
        Set<T> tried = new HashSet<>();
        for (int i = 0; i < from.size(); i++) {
            T resource = from.getResource(i);
            // Only one resource is moved per call. The first that fits whole wins.
            if (resource.isEmpty() || !filter.test(resource) || !tried.add(resource)) continue;
            try (Transaction transaction = Transaction.openRoot()) {
                // A partial move is rolled back, and the next resource is tried.
                if (ResourceHandlerUtil.move(from, to, resource::equals, amount, transaction) != amount) continue;
                transaction.commit();
                return true;
            }
        }
        return false;
    }

    public boolean coverAllows(@Nullable Direction side, ItemResource resource) {
        Cover cover = side == null ? null : covers.get(side);
        // A closed shutter refuses everything, before any filter is asked.
        if (!coverOpen(side)) return false;
        // Tag cover: the filter names a `#tag` and admits anything matching
        // it, instead of a single named item.
        if (cover != null && cover.type.kind == CoverType.TAG_FILTER) return cover.passesTag(resource.typeHolder());
        // Recipe filter: admit only what this machine's recipes take as inputs.
        if (cover != null && cover.type.kind == CoverType.RECIPE_FILTER) {
            // Off the server there are no recipes to ask, so this refuses everything there.
            return level instanceof ServerLevel server && usedByRecipes(server, resource.getItem());
        }
        // Smart filter: admit items with a positive recipe batch.
        if (cover != null && cover.type.kind == CoverType.SMART_FILTER) {
            return coverBatch(side, resource) > 0;
        }
        return cover == null || cover.type.kind != CoverType.ITEM_FILTER || cover.filter == null
                || cover.passes(resource) != cover.blacklist;
    }

    // Drain cover: pulls a source block in front, or rain on an upward face,
    // into the machine's tanks.
    private void drain(ServerLevel level, Direction face) {
        // The tanks are taken through this face, so the machine's side rules for fluids apply.
        ResourceHandler<FluidResource> tanks = level.getCapability(Capabilities.Fluid.BLOCK, worldPosition, face);
        if (tanks == null) return;
        BlockPos front = worldPosition.relative(face);
        BlockState state = level.getBlockState(front);
        net.minecraft.world.level.material.FluidState here = level.getFluidState(front);
        // A source block gives a bucket; rain on an upward face gives a little water.
        boolean source = here.isSource() && state.getBlock() instanceof net.minecraft.world.level.block.BucketPickup;
        // Rain always gives water, whatever fluid the face looks at.
        Fluid fluid = source ? here.getType() : Fluids.WATER;
        // A source block gives 1000 mB. Rain gives 50 mB, but only through an upward face.
        // Anything else gives nothing.
        int amount = source ? 1000 : (face == Direction.UP && level.isRainingAt(front) ? 50 : 0);
        if (amount == 0) return;
        try (Transaction transaction = Transaction.openRoot()) {
            // The tank must take the whole amount. Otherwise the insert is rolled back and the
            // source block stays.
            if (tanks.insert(FluidResource.of(fluid), amount, transaction) < amount) return;
            // A full or alien tank gets nothing, and the source stays put;
            // only an accepted fluid leaves its block, by the block's own
            // pickup rules.
            if (source && ((net.minecraft.world.level.block.BucketPickup) state.getBlock()).pickupBlock(null, level, front, state).isEmpty()) return;
            transaction.commit();
        }
    }

    // Infinite water cover: fills the machine's tanks with water.
    private void infiniteWater(ServerLevel level, Direction face) {
        ResourceHandler<FluidResource> tanks = level.getCapability(Capabilities.Fluid.BLOCK, worldPosition, face);
        if (tanks == null) return;
        try (Transaction transaction = Transaction.openRoot()) {
            // Any amount taken counts. The tank is topped up by as much as it accepts, up to 16000
            // mB each pass.
            if (tanks.insert(FluidResource.of(Fluids.WATER), 16000, transaction) > 0) transaction.commit();
        }
    }

    // A screen face shows the first line of what this machine reports.
    private void showStatus(ServerLevel level, Cover cover) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        addInfo(lines);
        net.minecraft.network.chat.Component shown = lines.isEmpty() ? net.minecraft.network.chat.Component.empty() : lines.get(0);
        // This writes and syncs only when the shown line changed. Flag 2 sends to clients without
        // a neighbour update.
        if (shown.equals(cover.display)) return;
        cover.display = shown;
        setChanged();
        // Flag 2 syncs the new line to clients without a neighbour update.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }

    private void voidOutputs() {
        boolean changed = false;
        for (int slot : outputSlots()) {
            changed |= !items.get(slot).isEmpty();
            items.set(slot, ItemStack.EMPTY);
        }
        // The machine is marked changed only when something was actually voided.
        if (changed) setChanged();
    }

    private static void voidFluids(@Nullable ResourceHandler<FluidResource> tanks) {
        if (tanks == null) return;
        try (Transaction transaction = Transaction.openRoot()) {
            for (int i = 0; i < tanks.size(); i++) {
                FluidResource fluid = tanks.getResource(i);
                // Every tank is emptied inside the one transaction.
                if (!fluid.isEmpty()) tanks.extract(i, fluid, Integer.MAX_VALUE, transaction);
            }
            transaction.commit();
        }
    }

    // Runs each cover against the face it is attached to, every
    // COVER_INTERVAL ticks, reading the capabilities live.
    private void tickCovers(ServerLevel level) {
        // Each cover acts on the face it sits on, reading handlers live each pass.
        for (Map.Entry<Direction, Cover> entry : covers.entrySet()) {
            Direction face = entry.getKey();
            Cover cover = entry.getValue();
            BlockPos neighbour = worldPosition.relative(face);
            // A transfer cover that may not move this pass is skipped. Signal covers are not
            // affected.
            if (cover.isTransfer() && !cover.mayMove(level, worldPosition)) continue;
            switch (cover.type.kind) {
                case CONVEYOR -> {
                    if (cover.importing) {
                        ResourceHandlerUtil.moveStacking(level.getCapability(Capabilities.Item.BLOCK, neighbour, face.getOpposite()),
                                level.getCapability(Capabilities.Item.BLOCK, worldPosition, face),
                                cover::passes, CONVEYOR_ITEMS * cover.type.rate, null);
                    } else {
                        // A conveyor moves up to 8 items times its rate each pass, so rate 2 moves
                        // 16.
                        pushItems(level, face, CONVEYOR_ITEMS * cover.type.rate, cover::passes);
                    }
                }
                case PUMP -> {
                    ResourceHandler<FluidResource> own = level.getCapability(Capabilities.Fluid.BLOCK, worldPosition, face);
                    ResourceHandler<FluidResource> other = level.getCapability(Capabilities.Fluid.BLOCK, neighbour, face.getOpposite());
                    if (cover.importing) {
                        // A pump moves up to 500 mB times its rate each pass, of any fluid.
                        ResourceHandlerUtil.move(other, own, resource -> true, PUMP_MB * cover.type.rate, null);
                    } else {
                        ResourceHandlerUtil.move(own, other, resource -> true, PUMP_MB * cover.type.rate, null);
                    }
                }
                case ROBOT_ARM -> {
                    ResourceHandler<ItemResource> own = level.getCapability(Capabilities.Item.BLOCK, worldPosition, face);
                    ResourceHandler<ItemResource> other = level.getCapability(Capabilities.Item.BLOCK, neighbour, face.getOpposite());
                    if (cover.importing) {
                        // Pulling uses the cover's mode and rate as pullBatches describes.
                        pullBatches(cover.transfer, other, own, cover::passes, cover.amount, cover.type.rate);
                    } else {
                        pushBatch(level, face, cover.amount, cover::passes, cover.transfer, cover.type.rate);
                    }
                }
                case FLUID_REGULATOR -> {
                    ResourceHandler<FluidResource> own = level.getCapability(Capabilities.Fluid.BLOCK, worldPosition, face);
                    ResourceHandler<FluidResource> other = level.getCapability(Capabilities.Fluid.BLOCK, neighbour, face.getOpposite());
                    transfer(cover.transfer, cover.importing ? other : own, cover.importing ? own : other, resource -> true, cover.amount);
                }
                case ITEM_VOIDING -> voidOutputs();
                case DRAIN -> drain(level, face);
                case INFINITE_WATER -> infiniteWater(level, face);
                // Wireless links get the same per-pass item and fluid amounts as a conveyor and a
                // pump of this rate.
                case WIRELESS_ITEM, WIRELESS_FLUID -> WirelessLinks.tick(level, this, face, cover, CONVEYOR_ITEMS * cover.type.rate, PUMP_MB * cover.type.rate);
                case WIRELESS_REDSTONE -> setSignal(level, cover, WirelessRedstone.tick(level, this, face, cover));
                // importing inverts the alarm, giving 15 while no maintenance is needed.
                case MAINTENANCE_ALARM -> setSignal(level, cover, needsMaintenance(level) != cover.importing ? 15 : 0);
                case ACTIVITY_DETECTOR -> setSignal(level, cover, activitySignal(cover));
                case PLAYER_DETECTOR -> setSignal(level, cover, playerNear(level, cover) ? 15 : 0);
                // Inverting here selects smog-only mode instead of reversing the signal.
                case POLLUTION_DETECTOR -> setSignal(level, cover, pollutionSignal(Pollution.at(level, worldPosition), cover.importing));
                case READOUT -> {
                    // The reading is computed once, so the local signal and the broadcast always
                    // carry the same value.
                    int reading = ReadoutCover.signal(level, this, cover);
                    setSignal(level, cover, reading);
                    // A readout on a channel also broadcasts its reading.
                    if (cover.channel > 0) {
                        // Broadcasting only happens on channels above zero.
                        WirelessRedstone.send(level, WirelessRedstone.frequency(level, cover), worldPosition, face, reading);
                    }
                }
                // Tallies set their signal from the count they read.
                case ITEM_TALLY, FLUID_TALLY -> setSignal(level, cover, MeterCovers.tally(level, this, cover));
                case ITEM_OVERFLOW_VENT, FLUID_OVERFLOW_VENT -> MeterCovers.vent(level, this, face, cover);
                case STEAM_VALVE -> {
                    ResourceHandler<FluidResource> own = level.getCapability(Capabilities.Fluid.BLOCK, worldPosition, face);
                    ResourceHandler<FluidResource> other = level.getCapability(Capabilities.Fluid.BLOCK, neighbour, face.getOpposite());
                    // A steam valve moves ten times its amount, and only fluids CoverStorage
                    // counts as steam.
                    ResourceHandlerUtil.move(cover.importing ? other : own, cover.importing ? own : other, CoverStorage::isSteam, cover.amount * 10, null);
                }
                case SCREEN -> {
                    // Covers run when game time is a multiple of 10, so this passes on every
                    // second pass, once a second.
                    if (level.getGameTime() % 20 == 0) showStatus(level, cover);
                }
                case FLUID_VOIDING -> voidFluids(level.getCapability(Capabilities.Fluid.BLOCK, worldPosition, face));
                case ENERGY_DETECTOR -> detect(level, cover, energyFill());
                case ITEM_DETECTOR -> detect(level, cover, itemFill());
                case FLUID_DETECTOR -> detect(level, cover, fluidFill(level.getCapability(Capabilities.Fluid.BLOCK, worldPosition, face)));
                case ADVANCED_ENERGY_DETECTOR -> detectThreshold(level, cover, energyFill());
                case ADVANCED_ITEM_DETECTOR -> detectThreshold(level, cover, itemFill());
                case ADVANCED_FLUID_DETECTOR -> detectThreshold(level, cover, fluidFill(level.getCapability(Capabilities.Fluid.BLOCK, worldPosition, face)));
                case SOLAR -> {
                    // The sky counts as open when the highest motion-blocking block in this column
                    // is at most the machine itself.
                    boolean open = level.getHeight(Heightmap.Types.MOTION_BLOCKING, worldPosition.getX(), worldPosition.getZ()) <= worldPosition.getY() + 1;
                    if (face == Direction.UP && open && this instanceof EnergySink sink) {
                        // Peak output is SOLAR_COVER_EU times the rate, so rate 4 peaks at 8 EU/t
                        // before the night, light and rain reductions.
                        int peak = SOLAR_COVER_EU * cover.type.rate;
                        // At night the peak is cut by ElectricBalance.solarNight before light
                        // scaling.
                        int full = Sunlight.bright(level) ? peak : ElectricBalance.solarNight(peak);
                        full = Sunlight.scaled(level, worldPosition, full);
                        // Rain halves the output.
                        int euPerTick = Math.max(1, full / (level.isRainingAt(worldPosition.above()) ? 2 : 1));
                        // The cover's tier rises one step for every factor of four in its rate.
                        // Rate 1 stays at LV, rate 4 is one tier up, and rate 16 is two up.
                        VoltageTier tier = VoltageTier.values()[VoltageTier.LV.ordinal() + Integer.numberOfTrailingZeros(cover.type.rate) / 2];
                        // Output voltage is capped at what the machine accepts.
                        int voltage = Math.min(tier.voltage, sink.maxInputVoltage());
                        // Covers tick every COVER_INTERVAL ticks, so generate for all of them.
                        sink.acceptGenerated(voltage, TechyConfig.generated(euPerTick * COVER_INTERVAL));
                    }
                }
                default -> {
                }
            }
        }
    }

    // Redstone for a pollution level: 15 at smog level when smogOnly,
    // otherwise 1 to 15 scaled over the pollution.
    public static int pollutionSignal(int pollution, boolean smogOnly) {
        // In smog mode, 100000 is the only threshold, and the signal is all or nothing.
        if (smogOnly) return pollution >= 100000 ? 15 : 0;
        if (pollution <= 0) return 0;
        // The sum is in longs so pollution * 14 cannot overflow an int. For example, 125000 gives
        // 1 + 7 = 8, 250000 and above clamp to 15, and any positive amount gives at least 1.
        return Math.clamp(1L + pollution * 14L / 250000L, 1, 15);
    }

    // Full signal while lit, or the recipe progress when inverted.
    private int activitySignal(Cover cover) {
        BlockState state = getBlockState();
        boolean working = state.hasProperty(MachineBlock.LIT) && state.getValue(MachineBlock.LIT);
        if (!cover.importing) return working ? 15 : 0;
        float progress = progressFill();
        // For example, half done gives round(7.5) = 8. Any positive progress gives at least 1, so
        // a started recipe always shows.
        return progress <= 0f ? 0 : Math.max(1, Math.round(progress * 15f));
    }

    // Whether a non-spectator player is within 8 blocks; when inverted only the
    // cover's owner counts.
    private boolean playerNear(ServerLevel level, Cover cover) {
        // 64 is 8 squared, so this is an 8-block radius measured from the block's centre.
        double r2 = 64.0;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            if (player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) > r2) continue;
            // When inverted, only the cover's owner counts. A cover with no owner then never
            // fires.
            if (!cover.importing || player.getUUID().equals(cover.owner)) return true;
        }
        return false;
    }

    // Items this machine's recipes take, or null when unknown (admits all).
    protected @Nullable Set<Item> recipeInputs(ServerLevel level) {
        // Null means unknown, which makes a recipe filter admit everything.
        return null;
    }

    // How many of each item one recipe batch wants, or null when unknown.
    public @Nullable Map<Item, Integer> recipeBatches(ServerLevel level) {
        // Null means unknown, which makes a smart filter admit any item with a batch of 1.
        return null;
    }

    // The batch a smart filter on this side admits for the resource; 1 for
    // any other side.
    public int coverBatch(@Nullable Direction side, ItemResource resource) {
        Cover cover = side == null ? null : covers.get(side);
        // Only a smart filter limits batches; every other face reports 1.
        if (cover == null || cover.type.kind != CoverType.SMART_FILTER) return 1;
        // Off the server there is nothing to ask, so the smart filter admits nothing there.
        if (!(level instanceof ServerLevel server)) return 0;
        Map<Item, Integer> batches = recipeBatches(server);
        // Unknown batches admit any item. An item missing from known batches gets 0 and is
        // refused.
        return batches == null ? 1 : batches.getOrDefault(resource.getItem(), 0);
    }

    private boolean usedByRecipes(ServerLevel level, Item item) {
        Set<Item> inputs = recipeInputs(level);
        // Unknown inputs admit every item.
        return inputs == null || inputs.contains(item);
    }

    // Signal proportional to fill, reversed when inverted; zero when there is
    // nothing to read.
    private void detect(ServerLevel level, Cover cover, float fill) {
        // For example, a fill of 0.6 gives 9, or 6 when inverted. A negative fill means nothing to
        // read and gives 0, even when inverted.
        int signal = fill < 0f ? 0 : Math.round(fill * 15f);
        // Inverting reverses the scale, so full reads 0 and empty reads 15.
        if (cover.importing && fill >= 0f) signal = 15 - signal;
        setSignal(level, cover, signal);
    }

    // Trips at the high percentage and resets at the low one.
    private void detectThreshold(ServerLevel level, Cover cover, float fill) {
        if (fill < 0f) {
            // With nothing to read, the output is 0 whatever the inversion or tripped state.
            setSignal(level, cover, 0);
            return;
        }
        float percent = fill * 100f;
        // Between low and high the previous state holds. With high 80 and low 20, the cover trips
        // at 85 and stays on until the fill falls to 20 or below.
        if (percent >= cover.high) {
            cover.tripped = true;
        } else if (percent <= cover.low) {
            cover.tripped = false;
        }
        // importing inverts the output, giving 15 while not tripped.
        setSignal(level, cover, cover.tripped != cover.importing ? 15 : 0);
    }

    private void setSignal(ServerLevel level, Cover cover, int signal) {
        // The signal and neighbours are updated only on a change, so steady covers cost no block
        // updates.
        if (signal == cover.signal) return;
        cover.signal = signal;
        setChanged();
        level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
    }

    public static final int[] BRIM_LEVELS = {25, 50, 75, 90};

    // A brim cover refuses input once the machine is filled to its level.
    public boolean brimRefusesItems(@Nullable Direction side) {
        Cover cover = side == null ? null : covers.get(side);
        // high is a percent, compared against itemFill times 100.
        return cover != null && cover.type.kind == CoverType.BRIM && itemFill() * 100f >= cover.high;
    }

    public boolean brimRefusesFluids(@Nullable Direction side, ResourceHandler<FluidResource> tanks) {
        Cover cover = side == null ? null : covers.get(side);
        return cover != null && cover.type.kind == CoverType.BRIM && fluidFill(tanks) * 100f >= cover.high;
    }

    // Average fill of all slots, 0-1, or negative without slots.
    private float itemFill() {
        // A machine with no slots reports nothing to read, not an empty fill.
        if (items.isEmpty()) return -1f;
        float total = 0f;
        for (ItemStack stack : items) {
            // Each slot counts its own fill against that stack's size, and empty slots count as
            // zero. Two slots holding 32 of 64 and nothing give 0.25.
            if (!stack.isEmpty()) total += (float) stack.getCount() / stack.getMaxStackSize();
        }
        return total / items.size();
    }

    // Total fill of all tanks, 0-1, or negative without tanks or capacity.
    private static float fluidFill(@Nullable ResourceHandler<FluidResource> tanks) {
        // No tanks report nothing to read, as does a missing handler.
        if (tanks == null || tanks.size() == 0) return -1f;
        long amount = 0;
        long capacity = 0;
        for (int index = 0; index < tanks.size(); index++) {
            amount += tanks.getAmountAsLong(index);
            // Capacity is asked for each tank's current resource, so an empty tank reports its
            // capacity for no fluid.
            capacity += tanks.getCapacityAsLong(index, tanks.getResource(index));
        }
        // This is total fluid over total capacity, not an average of the tanks. No capacity at all
        // reads as nothing to read.
        return capacity <= 0 ? -1f : (float) amount / capacity;
    }

    // The player's picks for which item a contested tag unifies to, keyed by tag.
    private final Map<Identifier, Item> outputChoices = new HashMap<>();
    private List<Item> recentOutputs = List.of();
    private int outputChoiceVersion;

    public ItemStack unifyOutput(ItemStack result) {
        return OutputUnifier.apply(result, outputChoices);
    }

    public List<ItemStack> unifyOutputs(List<ItemStack> results) {
        // Results are unified one by one, keeping their order and count.
        List<ItemStack> unified = new ArrayList<>(results.size());
        for (ItemStack result : results) unified.add(unifyOutput(result));
        return unified;
    }

    public java.util.Map<Identifier, Item> outputChoices() {
        return java.util.Collections.unmodifiableMap(outputChoices);
    }

    /**
     * The items this machine's last recipe made, for the output-choice menu.
     */
    public List<Item> recentOutputs() {
        return recentOutputs;
    }

    public int outputChoiceVersion() {
        return outputChoiceVersion;
    }

    public void setOutputChoice(net.minecraft.tags.TagKey<Item> tag, net.minecraft.world.item.Item item) {
        // put returns the old pick, so choosing the same item again changes nothing and sends
        // nothing.
        if (outputChoices.put(tag.location(), item) == item) return;
        outputChoiceVersion++;
        // Flag 2 resends the block so the client screen sees the new pick.
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }

    /**
     * Records what just came out of this machine's recipe; empty results are skipped. A change bumps the version, so the screen refreshes.
     */
    public void noteOutputs(List<ItemStack> results) {
        List<Item> made = new ArrayList<>();
        for (ItemStack result : results) {
            if (!result.isEmpty()) made.add(result.getItem());
        }
        // Outputs are compared as an ordered list of items, so a different order counts as a
        // change.
        if (made.equals(recentOutputs)) return;
        // An immutable copy is kept, so later changes to the caller's list do not reach it.
        recentOutputs = List.copyOf(made);
        outputChoiceVersion++;
        setChanged();
    }

    // The recipe of the machine's current job, as noted by noteRecipe. Not saved.
    private @Nullable Identifier jobRecipe;

    // Remembers the recipe's id as the current job and passes the holder through.
    protected <H extends net.minecraft.world.item.crafting.RecipeHolder<?>> H noteRecipe(H holder) {
        // The job recipe is not saved, so it is null after a load until the next noteRecipe.
        jobRecipe = holder.id().identifier();
        return holder;
    }

    protected @Nullable Identifier jobRecipe() {
        return jobRecipe;
    }

    // Set once picked up, so removal drops nothing.
    private boolean pickedUp;

    protected boolean pickedUp() {
        return pickedUp;
    }

    /**
     * Turns the machine into an item carrying its saved data and components. Once picked up, removal drops nothing.
     */
    public ItemStack pickUp() {
        // The saved data is written before pickedUp is set, and pickedUp itself is not saved.
        ItemStack stack = new ItemStack(getBlockState().getBlock());
        if (level != null) {
            stack.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA, net.minecraft.world.item.component.TypedEntityData.of(getType(), saveCustomOnly(level.registryAccess())));
            // The machine's data components ride along on top of the saved data.
            stack.applyComponents(collectComponents());
        }
        // This must be set before the block is removed, or preRemoveSideEffects drops covers and
        // upgrades beside the item.
        pickedUp = true;
        return stack;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Tell the multiblock its controller is going.
        if (this instanceof MultiblockControllerEntity controller && level != null) {
            // The structure is told even when the controller is picked up, since it loses the
            // controller either way.
            controller.structure().removed(level, pos);
        }
        // Picked up as an item: nothing here may drop.
        if (pickedUp) return;
        super.preRemoveSideEffects(pos, state);
        if (level != null) {
            // Covers drop as items, a facade as its own facade item.
            for (Cover cover : covers.values()) {
                // A facade drops as its own facade item. Other covers drop as their type's cover
                // item.
                net.minecraft.world.item.ItemStack coverItem = cover.type == CoverType.FACADE
                        ? Facades.item(cover.facade)
                        : new net.minecraft.world.item.ItemStack(com.belvatix.registry.ModItems.COVERS.get(cover.type).get());
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, coverItem);
                // A cover with storage drops what it holds.
                if (cover.storage != null) Containers.dropContents(level, pos, cover.storage);
            }
            // Fitted upgrades and the battery drop too.
            for (var fitted : removeUpgrades()) Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, fitted);
        }
    }

    /**
     * Syncs block-entity data to clients. Pairs with {@link #getUpdateTag} so private keys stay on the server.
     */
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, which has the private keys removed.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // This is a fresh save each time, so stripping keys from it never touches what is written
        // to disk.
        return withoutPrivateKeys(saveCustomOnly(registries));
    }

    // Owner and link data must not ride the update packet to everyone who
    // watches a chunk. The server keeps its own copy on disk.
    public static final java.util.Set<String> PRIVATE_KEYS = java.util.Set.of("owner", "owner_name", "placer", "placer_name", "frequency_owner", "depot_owner", "depot_channel", "links", "linked_blocks");

    public static CompoundTag withoutPrivateKeys(CompoundTag tag) {
        // The tag is changed in place and returned. Keys are removed at the top level and in each
        // entry of the covers list, and nowhere deeper.
        PRIVATE_KEYS.forEach(tag::remove);
        // Entries that are not compound tags are left alone.
        for (net.minecraft.nbt.Tag cover : tag.getListOrEmpty("covers")) {
            if (cover instanceof CompoundTag entry) PRIVATE_KEYS.forEach(entry::remove);
        }
        return tag;
    }

    // Minimum ticks between lit-state changes, so the block does not flicker.
    public static final int LIT_MIN_TICKS = 10;

    /**
     * This is the state the block should show. It is not saved, and a reload starts it as unlit.
     */
    private boolean wantLit;

    protected void setLit(boolean lit) {
        // The wanted state is kept, so applyLit can retry on later ticks if it is too soon now.
        wantLit = lit;
        applyLit();
    }

    // Lets tests set the lit state directly.
    public void setLitForTesting(boolean lit) {
        setLit(lit);
    }

    /**
     * This starts far in the past, so the first lit change passes the LIT_MIN_TICKS check. Half of
     * Long.MIN_VALUE keeps now - litChangedAt from overflowing.
     */
    private long litChangedAt = Long.MIN_VALUE / 2;
    // Which recipe the saved progress belongs to.
    private @Nullable Identifier progressFor;

    private void applyLit() {
        BlockState state = getBlockState();
        // A block without the lit property, or already showing the wanted state, needs no change.
        if (level == null || !state.hasProperty(MachineBlock.LIT) || state.getValue(MachineBlock.LIT) == wantLit) return;
        long now = level.getGameTime();
        // A change asked for too soon is not lost. wantLit keeps it, and tick calls applyLit again
        // on later ticks until it goes through.
        if (now - litChangedAt < LIT_MIN_TICKS) return;
        litChangedAt = now;
        // Flags 2 | 16: send to clients without updating neighbour shapes.
        level.setBlock(worldPosition, state.setValue(MachineBlock.LIT, wantLit), 18);
    }

    // --- Serialization --------------------------------------------------

    protected NonNullList<ItemStack> getItems() {
        // This is the live list, so changes to it change the machine's contents.
        return items;
    }

    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public int getContainerSize() {
        // The size is fixed by the constructor's slot count.
        return items.size();
    }

    /**
     * Whether saved progress belongs to this recipe, remembering the recipe for next time. Zero progress or an unknown recipe always belongs.
     */
    protected boolean progressBelongsTo(@Nullable Identifier recipe, int progress) {
        // The recipe is always remembered, even when the progress does not belong. A second call
        // with the same recipe then belongs.
        boolean same = progress == 0 || progressFor == null || recipe == null
            || progressFor.equals(recipe);
        progressFor = recipe;
        return same;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // An unparseable id reads as no recipe, which progressBelongsTo then treats as belonging.
        progressFor = input.getString("progress_recipe").map(Identifier::tryParse).orElse(null);
        // The list is rebuilt at the size the constructor gave. Saved slots past that size are not
        // loaded.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // getIntOr, not getInt: a machine tag missing a key must stay loadable.
        redstoneMode = input.getIntOr("redstone_mode", REDSTONE_IGNORED);
        autoOutput = input.getBooleanOr("auto_output", true);
        paused = input.getBooleanOr("paused", false);
        soaked = input.getIntOr("soaked", 0);
        if (this instanceof MultiblockControllerEntity controller) {
            controller.structure().setOrientation(com.belvatix.multiblock.MultiblockPattern.Orientation.of(input.getIntOr("orientation", 0)));
        }
        inputSeparation = input.getBooleanOr("input_separation", false);
        ghostCircuit = input.getIntOr("ghost_circuit", 0);
        waxed = input.getBooleanOr("waxed", false);
        itemSides.clear();
        fluidSides.clear();
        for (Direction face : Direction.values()) {
            // An unknown saved mode maps to null, which leaves the Optional empty, so that face
            // stays DEFAULT.
            input.getString("item_side_" + face.getName()).map(MachineBlockEntity::sideMode).ifPresent(mode -> itemSides.put(face, mode));
            input.getString("fluid_side_" + face.getName()).map(MachineBlockEntity::sideMode).ifPresent(mode -> fluidSides.put(face, mode));
        }
        speedUpgrades = input.getIntOr("speed_upgrades", 0);
        mufflerUpgrade = input.getBooleanOr("muffler_upgrade", false);
        // A missing battery loads as empty, never as null.
        battery = input.read("battery", net.minecraft.world.item.ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        outputChoices.clear();
        // Choices are cleared first, so a reload never keeps picks the saved data no longer has.
        input.read("output_choices", OUTPUT_CHOICES_CODEC).ifPresent(outputChoices::putAll);
        // A world written before this field existed simply starts it empty.
        recentOutputs = input.read("recent_outputs", BuiltInRegistries.ITEM.byNameCodec().listOf()).orElse(java.util.List.of());
        // This bumps on every load, including client loads from update packets, so an open screen
        // rereads the choices.
        outputChoiceVersion++;
        covers.clear();
        for (ValueInput entry : input.childrenListOrEmpty("covers")) {
            Cover cover = Cover.load(entry);
            // The face is written with getSerializedName and read back by name, so the two must
            // stay the same lowercase names.
            Direction face = Direction.byName(entry.getStringOr("face", ""));
            // A cover that fails to load, or names an unknown face, is dropped rather than put on
            // a wrong side.
            if (cover != null && face != null) covers.put(face, cover);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Optional keys are written only when they differ from what loadAdditional defaults to, so
        // the two must stay matched.
        if (progressFor != null) output.putString("progress_recipe", progressFor.toString());
        ContainerHelper.saveAllItems(output, items);
        output.putInt("redstone_mode", redstoneMode);
        output.putBoolean("auto_output", autoOutput);
        output.putBoolean("paused", paused);
        // A zero soak is not written and loads back as zero.
        if (soaked != 0) output.putInt("soaked", soaked);
        if (this instanceof MultiblockControllerEntity controller && controller.structure().orientation().index() != 0) {
            output.putInt("orientation", controller.structure().orientation().index());
        }
        if (inputSeparation) output.putBoolean("input_separation", true);
        if (ghostCircuit > 0) output.putInt("ghost_circuit", ghostCircuit);
        if (waxed) output.putBoolean("waxed", true);
        itemSides.forEach((face, mode) -> output.putString("item_side_" + face.getName(), mode.name()));
        fluidSides.forEach((face, mode) -> output.putString("fluid_side_" + face.getName(), mode.name()));
        if (speedUpgrades > 0) output.putInt("speed_upgrades", speedUpgrades);
        if (!battery.isEmpty()) output.store("battery", net.minecraft.world.item.ItemStack.OPTIONAL_CODEC, battery);
        if (mufflerUpgrade) output.putBoolean("muffler_upgrade", true);
        if (!outputChoices.isEmpty()) output.store("output_choices", OUTPUT_CHOICES_CODEC, outputChoices);
        if (!recentOutputs.isEmpty()) output.store("recent_outputs", BuiltInRegistries.ITEM.byNameCodec().listOf(), recentOutputs);
        if (!covers.isEmpty()) {
            // Covers are written only when there are some. An absent list loads as no covers.
            ValueOutput.ValueOutputList list = output.childrenList("covers");
            covers.forEach((face, cover) -> {
                ValueOutput entry = list.addChild();
                // Faces are written by name, and each cover writes its own fields next to the
                // face.
                entry.putString("face", face.getSerializedName());
                cover.save(entry);
            });
        }
    }
}
