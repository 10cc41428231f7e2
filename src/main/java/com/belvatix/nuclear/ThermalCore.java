package com.belvatix.nuclear;

import com.belvatix.fluid.FluidTank;

import java.util.List;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A reactor core's thermal model: a kelvin value, cooling by pumped coolant
 * (consuming cold coolant from input tanks and filling hot coolant into
 * output tanks), temperature-derived throttling once past the throttle
 * temperature (see {@link NuclearBalance#throttle}), and slow leakage back
 * toward the 300 K floor.
 */
public final class ThermalCore {
    private final int throttleK;
    private final int maxK;
    private final int coolantMinK;
    private double kelvin = 300.0;

    public ThermalCore(int throttleK, int maxK, int coolantMinK) {
        this.throttleK = throttleK;
        this.maxK = maxK;
        this.coolantMinK = coolantMinK;
    }

    public double kelvin() {
        return kelvin;
    }

    /** Forces the core temperature. */
    public void setKelvin(double kelvin) {
        // Kept within 300 K and the cap, the same range heat() and leak() hold.
        this.kelvin = Math.clamp(kelvin, 300.0, maxK);
    }

    public int maxK() {
        return maxK;
    }

    public int throttleK() {
        return throttleK;
    }

    /** The temperature-derived throttle factor. */
    public double throttle() {
        return NuclearBalance.throttle(kelvin, throttleK, maxK);
    }

    public void heat(double hu) {
        // 200 HU raise the core by 1 K: 1000 HU adds 5 K, never past the cap.
        kelvin = Math.min(maxK, kelvin + hu / 200.0);
    }

    /** One tick of leakage back toward ambient. */
    public void leak() {
        // Removes 0.25% of the excess over 300 K per tick: at 1300 K that is 2.5 K.
        kelvin = Math.max(300.0,
                kelvin - (kelvin - 300.0) * 0.5 / 200.0);
    }

    /**
     * Pumps coolant (cold → hot, consuming {@code coldFluid} from the input
     * tanks) against the excess heat above the coolant-effective temperature.
     *
     * @return the millibuckets consumed this tick
     */
    public int cool(List<FluidTank> inputs, List<FluidTank> outputs,
                    Fluid coldFluid, Fluid hotFluid, int heatPerMb) {
        // Only heat above the coolant minimum can be pumped away: 1000 K with a 900 K minimum is
        // 20000 HU.
        double excessHu = (kelvin - coolantMinK) * 200.0;
        if (excessHu <= 0) return 0;
        // At 32 HU/mB those 20000 HU need 625 mB; the move is capped by cold fluid on hand and
        // room for hot fluid.
        int needed = (int) Math.ceil(excessHu / heatPerMb);
        int moved = Math.min(needed, Math.min(amount(inputs, coldFluid), room(outputs, hotFluid)));
        if (moved <= 0) return 0;
        drain(inputs, coldFluid, moved);
        fill(outputs, hotFluid, moved);
        // Capped at the excess, so cooling never takes the core below the coolant minimum.
        kelvin -= Math.min(excessHu, moved * (double) heatPerMb) / 200.0;
        return moved;
    }

    public void load(ValueInput input) {
        kelvin = Math.clamp(input.getDoubleOr("kelvin", 300.0),
                300.0, maxK);
    }

    public void save(ValueOutput output) {
        output.putDouble("kelvin", kelvin);
    }

    // ---- tank helpers ----

    public static int amount(List<FluidTank> tanks, Fluid fluid) {
        int total = 0;
        for (FluidTank tank : tanks) {
            if (tank.amount() > 0 && tank.fluid().isSame(fluid)) total += tank.amount();
        }
        return total;
    }

    public static void drain(List<FluidTank> tanks, Fluid fluid, int amount) {
        for (FluidTank tank : tanks) {
            if (amount <= 0) return;
            // Drains tanks in list order until the amount is met.
            if (tank.amount() > 0 && tank.fluid().isSame(fluid)) amount -= tank.drain(amount);
        }
    }

    public static int room(List<FluidTank> tanks, Fluid fluid) {
        return FluidTank.room(tanks, fluid);
    }

    /** Fills tanks already holding the fluid first, then empty ones. */
    public static void fill(List<FluidTank> tanks, Fluid fluid, int amount) {
        // The first pass tops up tanks already holding the fluid so they are not split across
        // empty tanks.
        for (boolean fillEmpty : new boolean[] { false, true }) {
            for (FluidTank tank : tanks) {
                if (amount <= 0) return;
                boolean mergeable = tank.amount() > 0 && tank.fluid().isSame(fluid);
                if (fillEmpty ? tank.amount() == 0 : mergeable) amount -= tank.fill(fluid, amount);
            }
        }
    }
}
