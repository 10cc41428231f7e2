package com.belvatix.space;

import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.lifesupport.OxygenRooms;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * <b>Oxygen gates burning.</b> In airless worlds a burning machine needs
 * either a filled oxygen room next to it or oxygen it can drain — from its
 * own air drum and from any given source tanks. On worlds with air nothing
 * changes.
 *
 * <p>
 * The unit of burn is {@link #BURN_TICKS_PER_MB} burn ticks per mB of
 * oxygen, charged two ways depending on the fuel:
 * {@link #mayBurn} for burn ticks directly, and {@link #mayBurnEu} for EU,
 * converted at {@link #EU_PER_BURN_TICK} EU per burn tick. A refused burn
 * spends nothing.
 */
public final class Combustion {
    /**
     * Burn ticks paid for by one mB of oxygen.
     */
    public static final int BURN_TICKS_PER_MB = 10;

    /**
     * EU per burn tick, used by {@link #mayBurnEu}.
     */
    public static final int EU_PER_BURN_TICK = 8;

    /**
     * Capacity of a machine's own oxygen drum.
     */
    public static final int TANK = 4000;

    /**
     * The HUD message that says a machine would burn but has no oxygen.
     */
    public static final String NO_OXYGEN = "message.belvatix.no_oxygen_to_burn";

    /**
     * Ticks between two scans of the six neighbours for a filled oxygen room. In between, mayBurn
     * and mayBurnHere reuse the cached answer.
     */
    private static final int ROOM_RECHECK = 20;

    private Combustion() {
    }

    /**
     * Does burning in this world need oxygen? Only where it is airless.
     */
    public static boolean needsOxygen(Level level) {
        return SpaceEnvironment.isAirless(level);
    }

    /**
     * A burning machine's oxygen state — its own air drum (where there is
     * one), the cached room check, the burn ticks not yet paid for, and
     * whether the last burn was refused.
     */
    public static final class Breath {
        private final @Nullable FluidTank tank;
        /**
         * Half of Long.MIN_VALUE makes the first inRoom call always rescan, because now minus this
         * value is huge. It also cannot overflow the way now minus Long.MIN_VALUE would.
         */
        private long roomCheckedAt = Long.MIN_VALUE / 2;
        private boolean inRoom;
        /**
         * Burn ticks already burned but not yet paid in oxygen. After a paid mayBurn it is owed
         * modulo BURN_TICKS_PER_MB, so 0 to 9.
         */
        private int owedTicks;
        private boolean starved;

        /**
         * Breath with or without an oxygen drum of its own.
         */
        public Breath(boolean ownTank, Runnable changed) {
            // The drum accepts only oxygen.
            this.tank = ownTank ? new FluidTank(TANK, fluid -> fluid.isSame(ModFluids.get(FluidKind.OXYGEN)),
                    true, false, changed) : null;
        }

        /**
         * The machine's oxygen drum, or null if it was built without one.
         */
        public @Nullable FluidTank tank() {
            return tank;
        }

        /**
         * Was the last burn refused for lack of oxygen? Drives the "no oxygen to burn" HUD line.
         */
        public boolean starved() {
            return starved;
        }

        /**
         * Each key is written only when it holds something. load reads a missing key as zero,
         * false or an empty drum.
         */
        public void save(ValueOutput output) {
            if (owedTicks > 0)
                output.putInt("oxygen_owed", owedTicks);
            if (starved)
                output.putBoolean("oxygen_starved", true);
            if (tank != null && tank.amount() > 0)
                output.putInt("oxygen", tank.amount());
        }

        public void load(ValueInput input) {
            owedTicks = input.getIntOr("oxygen_owed", 0);
            starved = input.getBooleanOr("oxygen_starved", false);
            // The saved amount is clamped to 0..TANK, so a stored value can never overfill the
            // drum.
            if (tank != null)
                tank.setContents(ModFluids.get(FluidKind.OXYGEN),
                        Math.clamp(input.getIntOr("oxygen", 0), 0, TANK));
        }
    }

    /**
     * May this machine burn {@code burnTicks} burn ticks now? {@code true}
     * means they are paid for — by a filled room nearby, or by draining oxygen
     * at {@link #BURN_TICKS_PER_MB} per mB from the machine's own drum first
     * and then from the sources. {@code false} means nothing is spent and
     * {@link Breath#starved} is set.
     *
     * @param sources further tanks oxygen may be drained from
     */
    public static boolean mayBurn(ServerLevel level, BlockPos pos, Breath breath, int burnTicks,
                                  List<FluidTank> sources) {
        // Here nothing is drained and owedTicks is left untouched. This covers worlds with air, a
        // zero or negative request, and a filled room next door.
        if (!needsOxygen(level) || burnTicks <= 0 || inRoom(level, pos, breath)) {
            breath.starved = false;
            return true;
        }
        // Example: 7 ticks owed plus a 15-tick burn makes 22 owed. That needs 2 mB and carries 2
        // ticks forward.
        int owed = breath.owedTicks + burnTicks;
        int need = owed / BURN_TICKS_PER_MB;
        int have = breath.tank == null ? 0 : breath.tank.amount();
        for (FluidTank source : sources) {
            if (isOxygen(source)) {
                have += source.amount();
            }
        }
        // At least 1 mB must be on hand even when need is 0. A machine with no oxygen at all is
        // refused small burns too, yet nothing is drained for them.
        if (have < Math.max(1, need)) {
            breath.starved = true;
            return false;
        }
        // With need 0 the burn is only added to owedTicks.
        if (need > 0) {
            int left = need;
            if (breath.tank != null) {
                // The machine's own drum is drained first, then the sources in list order.
                left -= breath.tank.drain(Math.min(left, breath.tank.amount()));
            }
            for (FluidTank source : sources) {
                if (left <= 0)
                    break;
                // This uses the same oxygen filter as the counting loop, so only tanks that were
                // counted are drained.
                if (isOxygen(source)) {
                    left -= source.drain(Math.min(left, source.amount()));
                }
            }
        }
        // Only whole mB are charged; the remainder stays owed for the next burn.
        breath.owedTicks = owed - need * BURN_TICKS_PER_MB;
        breath.starved = false;
        return true;
    }

    /**
     * The EU front end: {@code eu} EU burned this tick, converted at
     * {@link #EU_PER_BURN_TICK} EU per burn tick (at least one).
     */
    public static boolean mayBurnEu(ServerLevel level, BlockPos pos, Breath breath, long eu,
                                    List<FluidTank> sources) {
        // eu / 8 rounds down but is at least 1, so 1 to 7 EU still costs one burn tick. For
        // example, 100 EU gives 12 burn ticks and the 4 leftover EU cost nothing. The cap keeps
        // the int cast from wrapping.
        return mayBurn(level, pos, breath, (int) Math.min(Integer.MAX_VALUE, Math.max(1L, eu / EU_PER_BURN_TICK)),
                sources);
    }

    /**
     * Is there breathable air at this machine right now? Spends no oxygen.
     */
    public static boolean mayBurnHere(ServerLevel level, BlockPos pos, Breath breath) {
        // Only a filled room counts here. The drum and source tanks are not looked at.
        boolean ok = !needsOxygen(level) || inRoom(level, pos, breath);
        breath.starved = !ok;
        return ok;
    }

    private static boolean isOxygen(FluidTank tank) {
        return tank.amount() > 0 && tank.fluid().isSame(ModFluids.get(FluidKind.OXYGEN));
    }

    /**
     * Is any of the six neighbours a filled oxygen room? Rechecked at most
     * every {@link #ROOM_RECHECK} ticks; in between the cached answer is used.
     */
    private static boolean inRoom(ServerLevel level, BlockPos pos, Breath breath) {
        long now = level.getGameTime();
        // Rescan once at least ROOM_RECHECK ticks have passed since the last scan; the answer is
        // kept until then.
        if (now - breath.roomCheckedAt >= ROOM_RECHECK) {
            breath.roomCheckedAt = now;
            breath.inRoom = false;
            for (Direction face : Direction.values()) {
                if (OxygenRooms.filled(level, pos.relative(face))) {
                    breath.inRoom = true;
                    break;
                }
            }
        }
        return breath.inRoom;
    }

    /**
     * The "no oxygen to burn" HUD line, or null if the machine is not starved.
     */
    public static @Nullable Component reason(Breath breath) {
        return breath.starved ? Component.translatable(NO_OXYGEN) : null;
    }
}
