package com.belvatix.fluid;

import com.belvatix.block.FluidPipeBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Exposes one channel of a {@link MultiFluidPipeBlock} as a {@link ResourceHandler} so
 * fluid can be pushed into a specific channel of the bundle from the face it was opened on.
 * Insertion is routed into this channel's {@link FluidNet}, with the same hazard check as
 * the single pipe.
 */
public class MultiPipeFluidHandler implements ResourceHandler<FluidResource> {
  // Guards against re-entrant routing back into a multi pipe handler.
  private static final ThreadLocal<Boolean> ROUTING = ThreadLocal.withInitial(() -> false);

  private final Level level;
  private final BlockPos pos;
  private final MultiFluidPipeBlock pipe;
  private final int channel;
  private final Direction side;

  MultiPipeFluidHandler(Level level, BlockPos pos, MultiFluidPipeBlock pipe, int channel, Direction side) {
    this.level = level;
    this.pos = pos;
    this.pipe = pipe;
    this.channel = channel;
    this.side = side;
  }

  @Override
  public int size() {
    // Reports one empty slot with Integer.MAX_VALUE capacity. How much is actually taken is
    // decided only when insert routes into the net.
    return 1;
  }

  @Override
  public FluidResource getResource(int index) {
    return FluidResource.EMPTY;
  }

  @Override
  public long getAmountAsLong(int index) {
    return 0;
  }

  @Override
  public long getCapacityAsLong(int index, FluidResource resource) {
    return Integer.MAX_VALUE;
  }

  @Override
  public boolean isValid(int index, FluidResource resource) {
    // Uses the matching single pipe's hazard test. Only fluids with no hazard are accepted.
    return pipe.single().hazard(resource.getFluid()) == FluidPipeBlock.Hazard.NONE;
  }

  @Override
  public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
    // While routing is active on this thread, any nested call into a bundle handler gets 0. Client
    // levels always get 0.
    if (ROUTING.get() || resource.isEmpty() || amount <= 0 || !(level instanceof ServerLevel server))
      return 0;
    if (!isValid(index, resource))
      return 0;
    ROUTING.set(true);
    try {
      return FluidNet.get(server).insertIntoChannel(server, pos, pipe, channel, resource, amount, side, transaction);
    } finally {
      ROUTING.set(false);
    }
  }

  @Override
  public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
    return 0; // pipes only sink
  }
}
