/*
 * Runs a multiblock that launches collector modules into a stellar swarm, one module per 200-tick
 * cycle. Each server tick checks the structure and the tier power, and when no cycle is running it
 * calls load to take one module and the propellant, which sets progress to 0. From then on, each
 * tick drains a fixed amount of energy and advances progress until launch adds the module to the
 * swarm and resets progress to -1. Progress and the launch tally are saved, and status and
 * moreInfo read them back for display.
 */
package com.belvatix.megastructure;

import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.space.OrbitStation;
import com.belvatix.space.StationOwner;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Controller of the Swarm Launch Site. Each cycle takes a collector module from an input bus plus
 *  propellant, spends energy for {@link #LAUNCH_TICKS} ticks and then launches the module into the
 *  {@link StellarSwarm}. */
public class SwarmLaunchSiteBlockEntity extends MegaControllerBlockEntity implements StationOwner.Held {

    /** One build cycle. */
    private static final int LAUNCH_TICKS = 200;
    /**
     * Energy drained on every tick of a cycle, so a full module costs 200 × 1,966,080 =
     * 393,216,000.
     */
    private static final int LAUNCH_COST = 1_966_080;
    private static final VoltageTier TIER = VoltageTier.UHV;

    /**
     * -1 means no module is loaded, and 0 to 199 counts the ticks already paid for. Reaching 200
     * triggers the launch.
     */
    private int progress = -1;
    /**
     * Modules launched from this site alone, not the swarm's total.
     */
    private long launched;
    /**
     * Reset at the start of every tick, so it only ever shows the reason from the latest tick.
     */
    private @org.jspecify.annotations.Nullable Component problem;
    /** When set, the site uses this swarm instead of the server's shared one. */
    private StellarSwarm.@org.jspecify.annotations.Nullable State pinned;

    public SwarmLaunchSiteBlockEntity(BlockPos pos, BlockState state) {
        super(MegaBlocks.SWARM_LAUNCH_SITE_ENTITY.get(), pos, state, MegaBlocks.SWARM_LAUNCH_SITE_PATTERN.get());
    }

    /** Pins this site to {@code swarm}, or back to the shared swarm when null. */
    public void pinSwarm(StellarSwarm.@org.jspecify.annotations.Nullable State swarm) {
        pinned = swarm;
    }

    public StellarSwarm.State swarm(ServerLevel level) {
        // Uses the pinned swarm if there is one, otherwise the server-wide swarm state.
        return pinned != null ? pinned : StellarSwarm.of(level.getServer());
    }

    public int progress() {
        return progress;
    }

    public long launched() {
        return launched;
    }

    /** Propellant a cycle costs here — see {@link OrbitStation#launchFuel}. */
    public int propellantPerLaunch() {
        // Falls back to the 4,000 base before a level is attached. Otherwise the station owner's
        // key lets OrbitStation adjust that base.
        return level == null ? 4_000 : OrbitStation.launchFuel(level, owner.key(level), 4_000);
    }

    private final StationOwner owner = new StationOwner();

    @Override
    public com.belvatix.space.StationOwner stationOwner() {
        return owner;
    }

    @Override
    public void serverTick(ServerLevel level) {
        problem = null;
        boolean working = false;
        if (!tickStructure(level)) {
            problem = Component.translatable("message.belvatix.multiblock_incomplete");
        } else if (!powered(level, TIER)) {
            problem = Component.translatable("message.belvatix.megastructure_needs_power", TIER.label());
        } else {
            // Loading only happens between cycles, so each cycle uses up exactly one module and
            // one charge of propellant.
            if (progress < 0) {
                load(level);
            }
            // Re-checked because a successful load sets progress to 0, and that same tick then
            // pays for and counts the cycle's first tick.
            if (progress >= 0) {
                // If energy falls short the tick is skipped, progress stays where it is, and the
                // cycle resumes once there is enough energy.
                if (energy(level) >= LAUNCH_COST) {
                    drainEnergy(level, LAUNCH_COST);
                    progress++;
                    working = true;
                    if (progress >= LAUNCH_TICKS) {
                        launch(level);
                    }
                } else {
                    problem = Component.translatable("message.belvatix.megastructure_no_energy");
                }
            }
        }

        if (structure.isFormed()) {
            // A loaded cycle that is not working while powered can only be waiting on energy,
            // which is reported as NO_POWER. With nothing loaded the reason is NO_RECIPE.
            structure.setIdleReason(working
                    ? com.belvatix.multiblock.IdleReason.WORKING
                    : !powered(level, TIER)
                        ? com.belvatix.multiblock.IdleReason.LOW_TIER
                        : progress >= 0
                            ? com.belvatix.multiblock.IdleReason.NO_POWER
                            : com.belvatix.multiblock.IdleReason.NO_RECIPE);
        }
        setLit(working);
        // Persists only when savedStamp has moved since the last save.
        changedIfSaved();
    }

    /** Takes a collector module from the bus and the dimension's propellant, once per cycle. */
    private void load(ServerLevel level) {
        int propellant = propellantPerLaunch();
        var fuel = ModFluids.get(FluidKind.METALLIC_HYDROGEN_PROPELLANT);
        ItemStack module = null;
        com.belvatix.blockentity.hatch.ItemBusBlockEntity from = null;
        // Buses and their stacks are scanned in order, and the first collector stack found is the
        // one used.
        for (var bus : inputBuses(level)) {
            for (ItemStack stack : bus.stacks()) {
                if (stack.is(MegaBlocks.item(MegaItem.STELLAR_COLLECTOR))) {
                    module = stack;
                    from = bus;
                    break;
                }
            }
            if (module != null) {
                break;
            }
        }
        if (module == null) {
            problem = Component.translatable("message.belvatix.swarm_launch_no_module");
            return;
        }
        // Propellant is checked only after a module is found, and neither is consumed unless both
        // are available.
        if (fluid(level, fuel) < propellant) {
            problem = Component.translatable("message.belvatix.swarm_launch_no_propellant", propellant);
            return;
        }
        module.shrink(1);
        // Marks the bus dirty, because its stack was shrunk in place.
        from.setChanged();
        drainFluid(level, fuel, propellant);
        progress = 0;
    }

    private void launch(ServerLevel level) {
        // Adds a single module to the swarm, stamped with the swarm's current time.
        swarm(level).launch(StellarSwarm.now(level.getServer()), 1);
        launched++;
        // Sets the site back to idle, so the next tick tries to load a new module.
        progress = -1;
        level.playSound(null, worldPosition, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.BLOCKS, 2f, 0.6f);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level != null && !pickedUp() && progress >= 0) {
            // A module still being built is dropped back into the world.
            net.minecraft.world.Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    new ItemStack(MegaBlocks.item(MegaItem.STELLAR_COLLECTOR)));
            // Clearing progress means a repeated call drops nothing more.
            progress = -1;
        }
    }

    @Override
    public @org.jspecify.annotations.Nullable Component status() {
        if (problem != null) {
            return problem;
        }
        // Shows the percentage complete, for example progress 50 gives 50 × 100 / 200 = 25.
        return progress >= 0
                ? Component.translatable("message.belvatix.swarm_launch_status", progress * 100 / LAUNCH_TICKS)
                : Component.translatable("message.belvatix.swarm_launch_ready");
    }

    @Override
    protected void moreInfo(java.util.List<Component> lines) {
        if (level instanceof ServerLevel server) {
            // The swarm's module count can be fractional, so it is floored for display. This line
            // is only added when the level is on the server side.
            lines.add(Component.translatable("message.belvatix.swarm_size",
                    (long) Math.floor(swarm(server).modules(StellarSwarm.now(server.getServer())))));
        }
        lines.add(Component.translatable("message.belvatix.swarm_launched_here", launched));
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput in) {
        super.loadAdditional(in);
        owner.load(in);
        // A missing progress value loads as -1, which is idle, and a missing launch count loads as
        // 0.
        progress = in.getIntOr("launch_progress", -1);
        launched = in.getLongOr("launched", 0);
    }

    @Override
    protected long savedStamp() {
        // Changes whenever the progress or the launch tally does.
        return progress * 31L + launched;
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput out) {
        super.saveAdditional(out);
        owner.save(out);
        out.putInt("launch_progress", progress);
        out.putLong("launched", launched);
    }
}
