/*
 * Builds the guide chapter on UHV and the tiers above it: seven pages, six of them text pages and
 * one a multiblock page for the Voltarium Plasma Turbine. Most figures are read when chapter()
 * runs: VoltageTier voltages, CableType amps, the TurbineKind and UltraTier turbine values, and
 * ElectricBalance.batteryCapacity. Printed numbers therefore follow those sources, while a few,
 * such as the 7200 K smelting point and the wireless amps, are literals. Every page icon is a
 * lambda over the PowerRegistry or ModItems maps and is resolved only when called.
 */
package com.belvatix.client.guide;

import com.belvatix.energy.CableType;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.TurbineKind;
import com.belvatix.machine.UltraTier;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The "Ultra High Voltage" chapter. */
public final class UhvChapter {

    /** The UHV chapter, its numbers taken from the balance values. */
    public static GuideContent.Chapter chapter() {
        // This one value supplies the Mk IV output figure on two pages: the turbine page prints it
        // and its product with the Voltarium turbine's EU per mB, and the power-above-UHV page
        // prints it again. Fixed sentences such as "exactly one UHV amp" hold only while this
        // figure and the turbine values agree. If plasmaEuPerMb() returned 10, the page would
        // print 320 EU/t next to that sentence.
        int mk4Plasma = 32; // mB of helium plasma a Mk IV makes a tick
        // The hull, transformer, motor and battery lookups are all keyed on uhv. uhv.turbine
        // selects both the multiblock layout and the EU per mB on the turbine page.
        var uhv = UltraTier.UHV;
        // The multiblock page fetches Multiblocks.TIER_PLASMA_TURBINES.get(uhv.turbine) while this
        // list is built, unlike the item icons, whose lookups run only when their suppliers are
        // called. On the "Above UHV" page, CableType.COSMOLITE.maxAmps is printed as the amps for
        // all four cables and one 7200 literal as every tier's smelting point. Battery capacities
        // go to %d, which accepts int or long. The power-above-UHV page needs exactly nine
        // arguments for its nine placeholders.
        return new GuideContent.Chapter("Ultra High Voltage", () -> PowerRegistry.ULTRA_HULLS.get(uhv).get(), List.of(
            page("The UHV tier",
                ("""
                UHV is the tier above UV: %d V, four times as much. A UV machine fed UHV explodes like any other.

                Every single-block machine comes in UHV, and so do the Machine Hull, Transformer (UHV <-> UV), Battery Buffers, Hi-Amp Transformer and UHV Power Input and Output Ports (2, 4 and 16 A), plus UHV Item and Fluid Ports. UHV machines take the tier's parts (see Machine Parts). Hull, transformer and battery are crafted from their UV versions wrapped in voltarium; the UHV Motor comes from the Assembly Line after scanning a UV Motor.""")
                    .formatted(VoltageTier.UHV.voltage),
                () -> PowerRegistry.ULTRA_HULLS.get(uhv).get(),
                () -> PowerRegistry.ULTRA_TRANSFORMERS.get(uhv).get(),
                () -> PowerRegistry.ULTRA_MOTORS.get(uhv).get()),
            page("Voltarium",
                ("""
                Superconductor dust re-forged in helium plasma: a UV Mixer takes 2 superconductor, 1 naquadah and 1 iridium dust with 250 mB of helium plasma and makes 2 voltarium dust. Smelt it in an Electric Blast Furnace at %d K (naquadah coils), then cool the hot ingot in a Vacuum Freezer.

                Voltarium Cable carries UHV at %d amps with no loss at all, and needs no insulation.""")
                    .formatted(7200, CableType.VOLTARIUM.maxAmps),
                () -> ModItems.CABLES.get(CableType.VOLTARIUM).get()),
            new GuideContent.MultiblockPage("Voltarium Plasma Turbine", Multiblocks.TIER_PLASMA_TURBINES.get(uhv.turbine),
                ("""
                UHV power: a Fusion Reactor Mk IV fuses helium-3 into %d mB of helium plasma a tick. A Large Plasma Turbine gets %d EU from each mB; the Large Voltarium Plasma Turbine gets %d, so one Mk IV's plasma makes %d EU/t: exactly one UHV amp.

                It is the plasma turbine's shape in Voltarium Turbine Casings, with a rotor and UHV Power Output Ports. A Tungstensteel rotor lets it reach twice that with more plasma.""")
                    .formatted(mk4Plasma, TurbineKind.PLASMA.plasmaEuPerMb(), uhv.turbine.plasmaEuPerMb(), mk4Plasma * uhv.turbine.plasmaEuPerMb())),
            page("UHV battery",
                ("""
                A UHV Battery holds %d EU, four times a UV battery like every tier before it. Sixteen of them in a 16-slot UHV Battery Buffer hold over a hundred billion; for more, build Lapotronic Energy Storage.""")
                    .formatted(ElectricBalance.batteryCapacity(VoltageTier.UHV)),
                () -> PowerRegistry.ULTRA_BATTERIES.get(uhv).get()),
            page("Above UHV",
                ("""
                Four more tiers follow, each four times the last: Stellar Voltage (SV, %d V), Nova Voltage (NV, %d V), Quasar Voltage (QV, %d V) and Cosmic Voltage (CV, %d V). Each has everything UHV has: every single-block machine, a hull, transformer, motor, parts, battery, Battery Buffers and Power Ports (but no 16 A ports at QV and CV, and no 4 A ports or Hi-Amp Transformer at CV: that much power would not fit the game's numbers), and its own circuit from the Assembly Line (two of the tier below's, the tier's plates and cable and a Field Generator).

                Each tier's metal is mixed in a Mixer of the tier below: two of the metal below it and one each of two others, in helium plasma or naquadria, give one dust. It smelts at %d K, and each tier takes half as long again in the Electric Blast Furnace as the one below: Stellarite (SV), Novium (NV), Quasarium (QV) and Cosmolite (CV). Their cables carry %d amps with no loss.""")
                    .formatted(VoltageTier.SV.voltage, VoltageTier.NV.voltage, VoltageTier.QV.voltage,
                        VoltageTier.CV.voltage, 7200, CableType.COSMOLITE.maxAmps),
                () -> PowerRegistry.ULTRA_CIRCUITS.get(UltraTier.SV).get(),
                () -> ModItems.CABLES.get(CableType.STELLARITE).get(),
                () -> PowerRegistry.ULTRA_HULLS.get(UltraTier.CV).get()),
            page("Power above UHV",
                ("""
                Every tier above UHV has a Large Plasma Turbine in its own metal's casings, the Voltarium turbine's shape again, getting %d, %d, %d and %d EU from a mB of helium plasma. A Fusion Reactor Mk IV makes %d mB a tick: one runs the Stellarite turbine at a full SV amp, but from Nova up each tier's amp takes twice the plasma of the tier below: %d Mk IVs for an NV amp, %d for QV and %d for CV. They need that tier's Power Output Ports.

                Batteries keep going four times over too: a CV Battery holds %d EU.""")
                    .formatted(UltraTier.SV.turbine.plasmaEuPerMb(), UltraTier.NV.turbine.plasmaEuPerMb(),
                        UltraTier.QV.turbine.plasmaEuPerMb(), UltraTier.CV.turbine.plasmaEuPerMb(), mk4Plasma,
                        UltraTier.NV.turbine.mk4PerAmp(), UltraTier.QV.turbine.mk4PerAmp(),
                        UltraTier.CV.turbine.mk4PerAmp(),
                        ElectricBalance.batteryCapacity(VoltageTier.CV)),
                () -> PowerRegistry.PLASMA_TURBINES.get(UltraTier.SV).get(),
                () -> PowerRegistry.ULTRA_BATTERIES.get(UltraTier.CV).get()),
            page("Wireless power",
                ("""
                From UV up, power can go without cables. A Wireless Power Transmitter takes %d amps of its tier from cables and adds the EU to your wireless store; a Wireless Power Receiver anywhere, in any dimension, sends up to %d amps of its tier out of its front from the same store, taking only what its cables accept.

                The store belongs to whoever placed the block, or to their team if they are on a scoreboard team, and lasts with the world. Look at either block with a scanner to see how much it holds. A transmitter fed more than its tier's voltage explodes like any machine.""")
                    .formatted(2, 2),
                () -> PowerRegistry.WIRELESS_TRANSMITTERS.get(VoltageTier.UV).get(),
                () -> PowerRegistry.WIRELESS_RECEIVERS.get(VoltageTier.UV).get())
        ));
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        return new GuideContent.TextPage(title, List.of(icons), text);
    }
}
