package com.belvatix.fluid;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyBalance;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.blockentity.FluidPipeBlockEntity;
import com.belvatix.hazard.Hazards;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Touching a pipe that carries a very hot or very cold fluid hurts the player.
 *
 * <p>The test is the fluid's own {@code FluidType.getTemperature}, plus
 * {@code FluidPipeBlock.isHot}, {@code FluidKind#plasma} and a fixed set of
 * cryogenic kinds.
 */
public final class PipeHeat {
  /** Ticks between touch checks. */
  public static final int INTERVAL = 10;

  /** Base damage per check. */
  public static final float DAMAGE = 2.0F;

  /** Fluids at or above this temperature count as hot. */
  public static final int HOT_KELVIN = 373;

  /** Fluids at or below this temperature count as cold. */
  public static final int COLD_KELVIN = 150;

  /** How far past the player's box a pipe still counts as touched. */
  private static final double REACH = 0.05D;

  /** Fluid kinds that always count as cold, whatever their temperature reads. */
  private static final Set<FluidKind> CRYOGENIC = Set.of(
      FluidKind.LIQUID_AIR, FluidKind.LIQUID_OXYGEN, FluidKind.LIQUID_HELIUM);

  /** What a fluid inside a pipe that touches the player does. */
  public enum Touch { NONE, HOT, COLD }

  /** Classifies a fluid against the two thresholds; {@link Touch#HOT} wins a tie. */
  public static Touch touch(Fluid fluid) {
    // An empty pipe is never hot or cold, whatever the type's temperature reads.
    if (fluid == Fluids.EMPTY)
      return Touch.NONE;
    FluidKind kind = ModFluids.kindOf(fluid);
    int kelvin = fluid.getFluidType().getTemperature();
    // && binds tighter than ||, so plasma only counts when a kind is known. Hot is tested first,
    // so a fluid that is both hot and cryogenic counts as hot.
    if (kelvin >= HOT_KELVIN || FluidPipeBlock.isHot(fluid) || kind != null && kind.plasma())
      return Touch.HOT;
    if (kelvin <= COLD_KELVIN || kind != null && CRYOGENIC.contains(kind))
      return Touch.COLD;
    return Touch.NONE;
  }

  /** Throttled so the pipe scan runs once every {@link #INTERVAL} ticks per player. */
  public static void onPlayerTick(PlayerTickEvent.Post event) {
    Player player = event.getEntity();
    // Every 10 ticks is twice a second at 20 ticks per second, phased by each player's own
    // tickCount. Client levels are skipped.
    if (player.tickCount % INTERVAL == 0 && player.level() instanceof ServerLevel level)
      apply(player, level);
  }

  /** Runs one touch check for the player and applies its damage. */
  public static Touch apply(Player player, ServerLevel level) {
    if (!TechyConfig.pipeTouchHazards() || player.isCreative()
        || player.isSpectator() || Hazards.protectedFrom(player))
      return Touch.NONE;
    // Growing the box by 0.05 makes a pipe the player only rests against count as touched.
    AABB body = player.getBoundingBox().inflate(REACH);
    boolean hot = false, cold = false;
    // betweenClosed reuses one mutable position, so pos must not be kept past this iteration.
    for (BlockPos pos : BlockPos.betweenClosed(body)) {
      // Only pipes and bundles whose actual shape meets the player count.
      if ((!(level.getBlockEntity(pos) instanceof FluidPipeBlockEntity)
              && !(level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity))
          || !touches(level, pos, body))
        continue;
      for (Fluid fluid : carried(level, pos)) {
        Touch touch = touch(fluid);
        hot |= touch == Touch.HOT;
        cold |= touch == Touch.COLD;
      }
    }
    // The base damage is scaled by the balance factor; a factor of 1.5 gives 3 damage.
    float damage = (float) (DAMAGE * TechyBalance.get(TechyBalance.Key.HAZARD_DAMAGE));
    // Fire resistance blocks the heat; only players that can freeze take the cold.
    if (hot && !player.hasEffect(MobEffects.FIRE_RESISTANCE)) {
      player.hurtServer(level, level.damageSources().source(Hazards.HOT_MATERIAL), damage);
      return Touch.HOT;
    }
    if (cold && player.canFreeze()) {
      // Keep the player just past fully frozen.
      player.setTicksFrozen(Math.max(
          player.getTicksFrozen(), player.getTicksRequiredToFreeze() + 10));
      player.hurtServer(level, level.damageSources().freeze(), damage);
      return Touch.COLD;
    }
    return Touch.NONE;
  }

  /** Whether any part of the block shape at {@code pos} intersects the player's box. */
  private static boolean touches(ServerLevel level, BlockPos pos, AABB body) {
    // Shapes are in block-local coordinates, so each part is moved to pos before it is compared.
    for (AABB part : level.getBlockState(pos).getShape(level, pos).toAabbs())
      if (part.move(pos).intersects(body))
        return true;
    return false;
  }

  /** What a fluid-side block entity carries: its one fluid, or a bundle's shown fluids. */
  private static Iterable<Fluid> carried(ServerLevel level, BlockPos pos) {
    if (level.getBlockEntity(pos) instanceof FluidPipeBlockEntity segment)
      return List.of(segment.fluid());
    if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle)
      return bundle.shownFluids();
    return List.of();
  }

  private PipeHeat() {
  }
}
