/*
 * Describes a Neutron Activator recipe as the shared processing fields plus an inclusive neutron
 * energy window, in MeV. The map codec reads the window from data and rejects it when inverted.
 * The stream codec sends the base fields first and then the two bounds, in that order. The
 * activator calls inWindow against its current charge to decide whether the recipe may be planned
 * at all.
 */
package com.belvatix.refining;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.recipe.ProcessingRecipe;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A Neutron Activator job: {@link AdvancedProcess#NEUTRON_ACTIVATION}, with the energy window the
 * charge must be in. Outside the window the activator does not plan the recipe.
 */
public class NeutronActivationRecipe extends ProcessingRecipe {
    /**
     * Bounds both window ends to 0 through MAX_MEV when read from data.
     */
    private static final Codec<Integer> ENERGY = Codec.intRange(0, RefiningBalance.MAX_MEV);

    /**
     * The recipe serves as its own base getter because it is a ProcessingRecipe; validate turns
     * min 400 with max 300 into an error.
     */
    public static final MapCodec<NeutronActivationRecipe> MAP_CODEC =
            RecordCodecBuilder.<NeutronActivationRecipe>mapCodec(i -> i.group(
                    baseMapCodec(AdvancedProcess.NEUTRON_ACTIVATION).forGetter(r -> r),
                    ENERGY.fieldOf("min_energy").forGetter(NeutronActivationRecipe::minEnergy),
                    ENERGY.fieldOf("max_energy").forGetter(NeutronActivationRecipe::maxEnergy)
            ).apply(i, NeutronActivationRecipe::new)).validate(r -> r.minEnergy() <= r.maxEnergy()
            ? DataResult.success(r)
            : DataResult.error(
                    () -> "min_energy " + r.minEnergy() + " is above max_energy " + r.maxEnergy()));

    /**
     * Decoding reads the base, then min, then max, so this order must match the getters listed.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NeutronActivationRecipe> STREAM_CODEC =
            StreamCodec.composite(
                    ProcessingRecipe.baseStreamCodec(AdvancedProcess.NEUTRON_ACTIVATION),
                    r -> r,
                    ByteBufCodecs.VAR_INT, NeutronActivationRecipe::minEnergy,
                    ByteBufCodecs.VAR_INT, NeutronActivationRecipe::maxEnergy,
                    NeutronActivationRecipe::new);

    private final int minEnergy;
    private final int maxEnergy;

    /**
     * Takes every shared field from the decoded base but fixes the process to neutron activation.
     */
    public NeutronActivationRecipe(ProcessingRecipe base, int minEnergy, int maxEnergy) {
        super(AdvancedProcess.NEUTRON_ACTIVATION, base.inputs(), base.catalysts(), base.fluid(),
                base.secondFluid(), base.outputs(), base.fluidOutputs(), base.duration(),
                base.euPerTick(), base.heat(), base.cleanroom(), base.sterile());
        this.minEnergy = minEnergy;
        this.maxEnergy = maxEnergy;
    }

    public int minEnergy() {
        return minEnergy;
    }

    public int maxEnergy() {
        return maxEnergy;
    }

    /**
     * Both ends count: a window of 150 to 320 accepts 150 and 320 but not 321.
     */
    public boolean inWindow(int mev) {
        return mev >= minEnergy && mev <= maxEnergy;
    }
}
