package com.belvatix.compute;

/**
 * Marker for machines that draw Compute Units. They request via
 * {@link ComputeNet#request(ServerLevel, BlockPos, int)}, handing over their own position — the
 * network finds the providers reachable through optical cabling from there.
 */
public interface ComputeConsumer {}
