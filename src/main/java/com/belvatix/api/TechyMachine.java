package com.belvatix.api;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Read-only view of a Techy machine's state.
 */
public interface TechyMachine {

    /**
     * Id of the machine's block; tier() is an index that TechyEnergy.voltage and tierName accept.
     */
    Identifier blockId();

    /** Voltage tier index (mirrors VoltageTier ordinal). */
    int tier();

    /** Configured voltage in EU. */
    int voltage();

    /** Stored energy 0..1. */
    float energyFill();

    /** Current recipe progress 0..1. */
    float progress();

    /** Actively crafting this instant. */
    boolean working();

    /** Machine-specific status lines. */
    List<Component> status();
}
