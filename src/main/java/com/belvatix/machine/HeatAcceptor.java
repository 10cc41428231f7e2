package com.belvatix.machine;

/** A block entity that takes heat: it gates on {@link #wantsHeat()} and receives it via {@link #acceptHeat()}. */
public interface HeatAcceptor {
    /** Whether this machine currently wants heat. */
    boolean wantsHeat();

    /** Take one delivery of heat. */
    void acceptHeat();
}
