package com.belvatix.fluid;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.registry.PowerRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * BlockEntity for a multi-channel pipe. Stores a channel assignment for each face
 * (0..N-1 for a valid channel, {@link #CLOSED} for a blocked face, 0 by default) which the
 * pipe uses to route fluids per channel.
 */
public class MultiFluidPipeBlockEntity extends BlockEntity implements InfoProvider {
  public static final int CLOSED = -1;

  /** Channel per face (ordinal order); CLOSED blocks that face. */
  private final byte[] faces = new byte[6];

  public MultiFluidPipeBlockEntity(BlockPos pos, BlockState state) {
    super(PowerRegistry.MULTI_FLUID_PIPE_ENTITY.get(), pos, state);
  }

  public int channel(Direction face) {
    return faces[face.ordinal()];
  }

  private int channels() {
    // A non-bundle block falls back to 1, so the clamp range becomes CLOSED..0.
    return getBlockState().getBlock() instanceof MultiFluidPipeBlock pipe ? pipe.channels : 1;
  }

  public void setChannel(Direction face, int channel) {
    // The clamp keeps stored values between CLOSED and channels - 1. For example, 12 on a
    // four-channel bundle is stored as 3. Nine channels fit easily in a byte.
    faces[face.ordinal()] = (byte) Math.clamp(channel, CLOSED, channels() - 1);
    setChanged();
    // Routing and capability caches depend on the face channels, so both are rebuilt on the server
    // after any change.
    if (level != null && !level.isClientSide()) {
      FluidNet.invalidate(level, worldPosition);
      level.invalidateCapabilities(worldPosition);
      // Opening or closing a face can change which neighbours the pipe connects to.
      if (getBlockState().getBlock() instanceof MultiFluidPipeBlock pipe) {
        BlockState state = pipe.withConnections(level, worldPosition, getBlockState());
        // Block.UPDATE_ALL notifies neighbours and sends the change to clients.
        level.setBlock(worldPosition, state, Block.UPDATE_ALL);
        // The face data is sent to clients even when the block state is unchanged.
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
      }
    }
  }

  /** Steps a face's channel (closed -> 1 -> 2 -> ... -> N -> closed); the new channel. */
  public int cycle(Direction face) {
    int now = channel(face);
    // For four channels the order is CLOSED, 0, 1, 2, 3, then CLOSED again. That is closed, 1, 2,
    // 3, 4 as shown to players.
    setChannel(face, now == CLOSED ? 0 : now + 1 >= channels() ? CLOSED : now + 1);
    return channel(face);
  }

  @Override
  public void addInfo(List<Component> lines) {
    StringBuilder open = new StringBuilder();
    for (Direction face : Direction.values()) {
      if (open.length() > 0) open.append("  ");
      int channel = channel(face);
      // Prints one letter per face in Direction order, for example "D 1  U -  N 2".
      open.append(face.getName().substring(0, 1).toUpperCase(Locale.ROOT))
          .append(' ').append(channel < 0 ? "-" : channel + 1);
    }
    lines.add(Component.translatable("message.belvatix.multi_pipe_faces", open.toString()));
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    // A missing or short saved array leaves the remaining faces at channel 0 instead of at old
    // values. Extra entries are ignored.
    Arrays.fill(faces, (byte) 0);
    int[] saved = input.getIntArray("faces").orElse(new int[0]);
    for (int i = 0; i < Math.min(saved.length, faces.length); i++) faces[i] = (byte) saved[i];
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    int[] saved = new int[faces.length];
    for (int i = 0; i < faces.length; i++) saved[i] = faces[i];
    output.putIntArray("faces", saved);
  }

  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // The update tag carries the full save data, so clients receive the face channels.
    return saveWithoutMetadata(registries);
  }
}
