package com.belvatix.fluid;

import com.belvatix.block.ConduitBundleBlock;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.blockentity.FluidPipeBlockEntity;
import com.belvatix.conduit.Conduits;
import com.belvatix.hazard.ChemicalHazards;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Hazard effects on fluid pipes: random strikes that melt, crack, corrode or puff, the corrosion
 * tallies those strikes keep, and the tooltip warnings.
 */
public final class PipeHazards {
  /** Chances per strike that the picked pipe melts (or cracks), corrodes, or puffs. */
  public static final float MELT_CHANCE = 0.025F;
  public static final float CORRODE_CHANCE = 0.25F;
  public static final float PUFF_CHANCE = 0.10F;

  /** Corrosion steps before the pipe splits open. */
  public static final int CORRODE_HITS = 30;

  /** The vapour a leaking pipe puffs, in mB per pipe. */
  public static final int LEAK_MB = 2;

  /**
   * Corrosion tallies for pipes that are not standalone blocks with their own block entity,
   * keyed per level and pipe block. Weak-keyed on the levels and server-only.
   */
  private static final Map<Level, Map<FluidPipeBlock, Long2IntOpenHashMap>> CORROSION =
      new WeakHashMap<>();

  /**
   * Picks one random loaded pipe of the group and rolls the hazard's chance against it.
   */
  static void strike(ServerLevel level, LongArrayList positions, List<FluidPipeBlock> pipes,
      Fluid fluid, FluidPipeBlock.Hazard hazard) {
    if (positions.isEmpty())
      return;
    // positions and pipes are parallel lists: one index picks both a position and its pipe block,
    // so pipes must be at least as long as positions.
    int pick = level.getRandom().nextInt(positions.size());
    BlockPos at = BlockPos.of(positions.getLong(pick));
    // An unloaded pick skips this strike instead of rerolling, so a partly unloaded group is
    // struck less often.
    if (!level.isLoaded(at))
      return;
    FluidPipeBlock pipe = pipes.get(pick);
    // Each strike rolls once. CRACKS reuses MELT_CHANCE, so both fire 2.5% of the time.
    float roll = level.getRandom().nextFloat();
    switch (hazard) {
      case MELTS -> { if (roll < MELT_CHANCE) melt(level, at, pipe, fluid); }
      case CORRODES -> { if (roll < CORRODE_CHANCE) corrode(level, at, pipe); }
      // The puff scales with the whole group but comes out at one position: 40 pipes at 2 mB puff
      // 80 mB.
      case LEAKS -> { if (roll < PUFF_CHANCE) puff(level, at, fluid, positions.size() * LEAK_MB); }
      case CRACKS -> { if (roll < MELT_CHANCE) crack(level, at, pipe); }
      default -> {}
    }
  }

  /** The leak of {@code pipes} pipes at {@link #LEAK_MB} each, capped at {@code limit}. */
  static int leak(int pipes, int limit) {
    // For example, 40 pipes with a limit of 50 give min(50, 80) = 50.
    return Math.min(limit, pipes * LEAK_MB);
  }

  /**
   * Melts the pipe, leaving fire for wood, otherwise the carried fluid's flowing block (or air).
   */
  public static void melt(ServerLevel level, BlockPos at, FluidPipeBlock pipe, Fluid fluid) {
    // Fire where wood ignites; the fluid itself where it does not.
    BlockState spill = pipe.type == PipeType.WOOD ? Blocks.FIRE.defaultBlockState()
        : fluid instanceof FlowingFluid flowing
            ? flowing.getFlowing(1, false).createLegacyBlock() : Blocks.AIR.defaultBlockState();
    // A flowing fluid leaves a flowing block of amount 1, not a source block.
    breakPipe(level, at, pipe, spill);
    level.playSound(null, at, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.8F, 1);
    level.sendParticles(ParticleTypes.LARGE_SMOKE,
        at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.02);
  }

  /** Cracks the pipe from cryogenic cold, leaving air. */
  public static void crack(ServerLevel level, BlockPos at, FluidPipeBlock pipe) {
    breakPipe(level, at, pipe, Blocks.AIR.defaultBlockState());
    level.playSound(null, at, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.8F, 0.6F);
    level.sendParticles(ParticleTypes.SNOWFLAKE,
        at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 8, 0.3, 0.3, 0.3, 0.02);
  }

  /**
   * Adds one corrosion step to the pipe, breaking it once the tally reaches
   * {@link #CORRODE_HITS}.
   *
   * @return the new corrosion tally, or 0 if the pipe broke
   */
  public static int corrode(ServerLevel level, BlockPos at, FluidPipeBlock pipe) {
    int hits;
    // A standalone pipe with its own block entity keeps its tally there. Any other pipe keeps it
    // in the per-level map.
    if (level.getBlockState(at).getBlock() == pipe
        && level.getBlockEntity(at) instanceof FluidPipeBlockEntity be) {
      hits = be.corrode();
    } else {
      // addTo returns the previous value, so the first hit reads 0 + 1 = 1.
      hits = corrosionOf(level, pipe).addTo(at.asLong(), 1) + 1;
    }
    level.sendParticles(ParticleTypes.FALLING_DRIPSTONE_WATER,
        at.getX() + 0.5, at.getY() + 0.3, at.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0);
    // Hits 1 to 29 return the tally; the 30th breaks the pipe.
    if (hits < CORRODE_HITS)
      return hits;
    // The map entry is cleared before breaking, so a pipe placed here later starts at zero.
    corrosionOf(level, pipe).remove(at.asLong());
    breakPipe(level, at, pipe, Blocks.AIR.defaultBlockState());
    level.playSound(null, at, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 0.8F, 0.8F);
    return 0;
  }

  /** One segment's corrosion tally, from wherever it is kept. */
  public static int corrosion(Level level, BlockPos at, FluidPipeBlock pipe) {
    if (level.getBlockState(at).getBlock() == pipe
        && level.getBlockEntity(at) instanceof FluidPipeBlockEntity be)
      return be.corrosion();
    // Client levels keep no map and read 0, as does a position with no entry.
    return level instanceof ServerLevel server ? corrosionOf(server, pipe).get(at.asLong()) : 0;
  }

  /** Every pipe at {@code pos} with a nonzero tally, keyed by pipe block. */
  public static Map<FluidPipeBlock, Integer> snapshot(Level level, BlockPos pos) {
    Map<FluidPipeBlock, Integer> saved = new HashMap<>();
    for (Block conduit : Conduits.at(level, pos)) {
      if (!(conduit instanceof FluidPipeBlock pipe))
        continue;
      int steps = corrosion(level, pos, pipe);
      // Only nonzero tallies are saved, so restore treats any missing pipe as 0.
      if (steps > 0) saved.put(pipe, steps);
    }
    return saved;
  }

  /** Re-seats {@link #snapshot}'s tallies at {@code pos}, pipe or bundle alike. */
  public static void restore(ServerLevel level, BlockPos pos, Map<FluidPipeBlock, Integer> saved) {
    // Drop tallies of pipes that are no longer at this position.
    forgetIfGone(level, pos);
    for (Block conduit : Conduits.at(level, pos)) {
      if (!(conduit instanceof FluidPipeBlock pipe))
        continue;
      // A pipe missing from the snapshot is restored to 0, which clears any tally it had before.
      int steps = saved.getOrDefault(pipe, 0);
      // A standalone pipe takes its tally into the block entity and drops the map entry, so the
      // tally lives in only one place.
      if (level.getBlockState(pos).getBlock() == pipe
          && level.getBlockEntity(pos) instanceof FluidPipeBlockEntity be) {
        be.setCorrosion(steps);
        forget(level, pipe, pos);
      } else if (steps > 0) corrosionOf(level, pipe).put(pos.asLong(), steps);
      else forget(level, pipe, pos);
    }
  }

  /**
   * Drops the tally of every pipe that {@code pos} no longer holds in a bundle.
   */
  public static void forgetIfGone(ServerLevel level, BlockPos pos) {
    Map<FluidPipeBlock, Long2IntOpenHashMap> byPipe;
    // The class lock guards the map. Stale pipes are gathered under the lock, and forget is called
    // outside it, because forget takes the lock itself.
    synchronized (PipeHazards.class) {
      byPipe = CORROSION.get(level);
      if (byPipe == null || byPipe.isEmpty()) return;
    }
    long key = pos.asLong();
    List<FluidPipeBlock> stale = new ArrayList<>();
    synchronized (PipeHazards.class) {
      byPipe.forEach((candidate, steps) -> {
        if (steps.containsKey(key)) stale.add(candidate);
      });
    }
    if (stale.isEmpty()) return;
    // Only a bundle keeps its pipes' tallies here.
    boolean bundle = level.getBlockState(pos).getBlock() instanceof ConduitBundleBlock;
    List<Block> here = bundle ? Conduits.at(level, pos) : List.of();
    for (FluidPipeBlock pipe : stale)
      if (!here.contains(pipe)) forget(level, pipe, pos);
  }

  private static synchronized void forget(ServerLevel level, FluidPipeBlock pipe, BlockPos pos) {
    Map<FluidPipeBlock, Long2IntOpenHashMap> byPipe = CORROSION.get(level);
    if (byPipe == null) return;
    Long2IntOpenHashMap steps = byPipe.get(pipe);
    if (steps == null) return;
    steps.remove(pos.asLong());
    // Empty per-pipe maps are removed, which keeps the byPipe.isEmpty early exit in forgetIfGone
    // meaningful.
    if (steps.isEmpty()) byPipe.remove(pipe);
  }

  private static void puff(ServerLevel level, BlockPos at, Fluid fluid, int leak) {
    level.sendParticles(ParticleTypes.CLOUD,
        at.getX() + 0.5, at.getY() + 0.6, at.getZ() + 0.5, 4, 0.2, 0.1, 0.2, 0.01);
    ChemicalHazards.exposeAir(level, at, fluid, leak);
  }

  /** Takes out the pipe at {@code at}: a placed pipe block is replaced by {@code leaves}, a
      pipe inside a bundle is removed from the bundle. */
  private static void breakPipe(ServerLevel level, BlockPos at, FluidPipeBlock pipe,
      BlockState leaves) {
    // Flag 3 updates neighbours and sends the change to clients.
    if (level.getBlockState(at).getBlock() == pipe)
      level.setBlock(at, leaves, Block.UPDATE_ALL);
    else
      Conduits.remove(level, at, pipe);
  }

  /** Drops every tally kept for the level. */
  public static synchronized void unload(Level level) {
    // The weak keys release a level once nothing else references it. This drops its tallies right
    // away.
    CORROSION.remove(level);
  }

  /** The tally map of one pipe block in one level, created on demand. */
  private static synchronized Long2IntOpenHashMap corrosionOf(ServerLevel level, FluidPipeBlock pipe) {
    // Calling this creates empty maps, even when the caller only reads a tally.
    return CORROSION.computeIfAbsent(level, l -> new HashMap<>())
        .computeIfAbsent(pipe, p -> new Long2IntOpenHashMap());
  }

  /**
   * The hazard warnings for a pipe type, one line per hazard it does not withstand.
   */
  public static void warnings(PipeType type, Consumer<Component> out) {
    // A type that melts on hot fluids gets only the general melt line, not the plasma line as
    // well.
    if (!type.carriesHot())
      out.accept(Component.translatable("tooltip.belvatix.pipe_melts")
          .withStyle(ChatFormatting.RED));
    else if (!type.carriesPlasma())
      // Takes hot fluids, but melts on plasma.
      out.accept(Component.translatable("tooltip.belvatix.pipe_melts_plasma")
          .withStyle(ChatFormatting.GOLD));
    if (!type.carriesAcids())
      out.accept(Component.translatable("tooltip.belvatix.pipe_corrodes")
          .withStyle(ChatFormatting.RED));
    if (!type.gasProof())
      out.accept(Component.translatable("tooltip.belvatix.pipe_leaks")
          .withStyle(ChatFormatting.GOLD));
    if (!type.carriesCryo())
      out.accept(Component.translatable("tooltip.belvatix.pipe_cracks")
          .withStyle(ChatFormatting.AQUA));
  }

  /** Adds a fluid pipe item's hazard warnings to its tooltip. */
  public static void tooltip(ItemTooltipEvent event) {
    // Only block items whose block is a fluid pipe get warning lines.
    if (!(event.getItemStack().getItem() instanceof BlockItem blockItem)
        || !(blockItem.getBlock() instanceof FluidPipeBlock pipe)) return;
    // The warnings are added after the lines the tooltip already has.
    warnings(pipe.type, event.getToolTip()::add);
  }

  private PipeHazards() {
  }
}
