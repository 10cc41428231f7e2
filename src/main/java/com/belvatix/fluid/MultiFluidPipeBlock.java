/*
 * A block for a bundle of several fluid channels of one pipe type, whose per-face channel
 * assignment lives in its MultiFluidPipeBlockEntity. Connection checks consult that entity so
 * closed faces stop joining fluid handlers, and a screwdriver steps a face through its channels.
 * Placement, removal and neighbour shape changes invalidate the FluidNet so routing is rebuilt.
 * handler() turns an open face into a MultiPipeFluidHandler bound to that face's channel.
 */
package com.belvatix.fluid;

import com.belvatix.block.ConnectingBlock;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.machine.MachineSettings;
import com.belvatix.tool.ToolTags;
import com.belvatix.tool.ToolWear;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jspecify.annotations.Nullable;

/**
 * A bundle of {@link #QUADRUPLE} or {@link #NONUPLE} channels for a single {@link PipeType}.
 * Each face is assigned one channel or closed, and a screwdriver cycles the assignment.
 */
public class MultiFluidPipeBlock extends ConnectingBlock implements EntityBlock {
  public static final int QUADRUPLE = 4;
  public static final int NONUPLE = 9;

  public final PipeType type;
  public final int channels;
  private final Supplier<? extends FluidPipeBlock> single;

  public MultiFluidPipeBlock(BlockBehaviour.Properties properties, PipeType type, int channels,
      Supplier<? extends FluidPipeBlock> single) {
    // Nine-channel bundles pass 11.0 to ConnectingBlock, every other channel count 8.0.
    super(properties, channels == NONUPLE ? 11.0 : 8.0);
    this.type = type;
    this.channels = channels;
    this.single = single;
  }

  public static String blockId(PipeType type, int channels) {
    return type.multiBlockId(channels);
  }

  public FluidPipeBlock single() {
    return single.get();
  }

  // Joins bundles of the same type and size, and fluid handlers on faces that aren't closed.
  @SuppressWarnings("deprecation")
  @Override
  protected boolean connectsTo(BlockGetter level, BlockPos neighbourPos, BlockState neighbour, Direction direction) {
    // Bundles join only when type and channel count both match, and this runs before the
    // closed-face check, so neighbouring bundles stay joined even through a closed face.
    if (neighbour.getBlock() instanceof MultiFluidPipeBlock other)
      return other.type == type && other.channels == channels;
    // Stepping back from the neighbour against the direction gives this pipe's own position.
    BlockPos pos = neighbourPos.relative(direction.getOpposite());
    if (level.getBlockEntity(pos) instanceof MultiFluidPipeBlockEntity pipe && pipe.channel(direction) < 0) return false;
    // With a full Level the neighbour must expose a fluid capability on the facing side; with a
    // plain BlockGetter any block entity counts.
    return level instanceof Level world
        ? world.getCapability(Capabilities.Fluid.BLOCK, neighbourPos, direction.getOpposite()) != null
        : level.getBlockEntity(neighbourPos) != null;
  }

  @SuppressWarnings("deprecation")
  @Override
  protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
      InteractionHand hand, BlockHitResult hit) {
    // Without a screwdriver or edit permission, TRY_WITH_EMPTY_HAND lets the normal interaction go
    // ahead.
    if (stack.is(ToolTags.SCREWDRIVERS) && MachineSettings.mayEdit(player, level, pos)) {
      // Only the server changes the channel; the client still returns SUCCESS below.
      if (level instanceof ServerLevel
          && level.getBlockEntity(pos) instanceof MultiFluidPipeBlockEntity pipe) {
        Direction face = hit.getDirection();
        int channel = pipe.cycle(face);
        // Channels are shown one-based, so channel 0 of a four-channel bundle reads as 1 of 4.
        player.sendOverlayMessage(channel < 0
            ? Component.translatable("message.belvatix.multi_pipe_closed")
            : Component.translatable("message.belvatix.multi_pipe_channel", channel + 1, channels));
        // Wear is charged to whichever hand held the screwdriver.
        ToolWear.use(stack, player, hand == InteractionHand.MAIN_HAND
            ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
      }
      return InteractionResult.SUCCESS;
    }
    return InteractionResult.TRY_WITH_EMPTY_HAND;
  }

  @Override
  public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new MultiFluidPipeBlockEntity(pos, state);
  }

  @Override
  protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    // Skipped when the old state is this same block, so re-setting its own state, as connection
    // updates do, does not invalidate again.
    if (!oldState.is(this)) FluidNet.invalidate(level, pos);
  }

  @Override
  protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    FluidNet.invalidate(level, pos);
  }

  @SuppressWarnings("deprecation")
  @Override
  protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
    // Only a server Level invalidates, and it does so at the neighbour's position.
    if (level instanceof Level world && !world.isClientSide())
      FluidNet.invalidate(world, neighbourPos);
    return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
  }

  /** A handler for one channel of this bundle, or null when the face is closed. */
  public static @Nullable MultiPipeFluidHandler handler(Level level, BlockPos pos,
      MultiFluidPipeBlockEntity entity, @Nullable Direction side) {
    // A null side or an entity not sitting on a bundle block yields no handler.
    if (side == null || !(entity.getBlockState().getBlock() instanceof MultiFluidPipeBlock pipe)) return null;
    int channel = entity.channel(side);
    // A closed face gives null so nothing can be inserted there.
    return channel < 0 ? null : new MultiPipeFluidHandler(level, pos, pipe, channel, side);
  }
}
