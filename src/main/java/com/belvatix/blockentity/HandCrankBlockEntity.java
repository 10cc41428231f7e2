package com.belvatix.blockentity;

import com.belvatix.registry.PowerRegistry;
import com.belvatix.rotation.RotationNet;
import com.belvatix.rotation.RotationNode;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A hand crank on the rotation network: it offers 8 while it has ticks left, and nothing
 * once they run out.
 *
 * <p>Every turn adds {@link #USE_TICKS} ticks, and the reserve is capped at three turns.
 */
public class HandCrankBlockEntity extends BlockEntity implements RotationNode {
  /** Ticks of output one turn adds. */
  private static final int USE_TICKS = 20;
  /** The most ticks the crank can store: three turns. */
  private static final int MAX_TICKS = 3 * USE_TICKS;
  private int ticksLeft;

  public HandCrankBlockEntity(BlockPos pos, BlockState state) {
    super(PowerRegistry.HAND_CRANK_ENTITY.get(), pos, state);
  }

  /** One turn of the crank: USE_TICKS more ticks of output, costing a little hunger. */
  public void turn(Player player) {
    // With MAX_TICKS 60, a turn is refused above 40 ticks left. At 41, a turn would reach 61.
    if (ticksLeft + USE_TICKS > MAX_TICKS) return; // already wound as far as it goes

    ticksLeft += USE_TICKS;
    if (!player.getAbilities().instabuild) {
      // Players in creative (instabuild) turn it without exhaustion.
      player.causeFoodExhaustion(0.1F);
    }
    if (level != null) {
      // A null player means every nearby player hears it, including the one turning.
      level.playSound(
          null, worldPosition, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.4F, 0.7F);
    }
    setChanged();
  }

  /** Ticks of output left; 0 when the crank has run down. */
  public int ticksLeft() {
    return ticksLeft;
  }

  /** Ticks the rotation network and counts the stored ticks down, marking the entity
   *  changed at every multiple of USE_TICKS. */
  public void serverTick(ServerLevel level) {
    // The network is ticked from this crank's position on every tick, whether or not ticks are
    // left.
    RotationNet.get(level).tick(level, worldPosition);
    // The decrement comes first, so the entity is marked changed only when the count reaches 40,
    // 20 and 0.
    if (ticksLeft > 0 && --ticksLeft % USE_TICKS == 0) {
      setChanged();
    }
  }

  /** 8 while ticks are left, otherwise 0. */
  @Override
  public int offer() {
    return ticksLeft > 0 ? 8 : 0;
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    ticksLeft = input.getIntOr("ticks_left", 0);
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    output.putInt("ticks_left", ticksLeft);
  }
}
