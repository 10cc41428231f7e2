package com.belvatix.blockentity;

import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The one pipe block entity.
 *
 * <p>Each pipe remembers the fluid most recently flowing through it and when
 * that was, so the block model can show the right contents. The memory fades
 * after {@link #SHOW_TICKS} of no movement.
 */
public class FluidPipeBlockEntity extends BlockEntity implements InfoProvider {
    /** How long a pipe keeps showing a fluid after it last saw one pass. */
    public static final int SHOW_TICKS = 40;
    private static final int CHECK_INTERVAL = 20;

    private Fluid fluid = Fluids.EMPTY;
    private long lastFlow;
    /** Corrosion steps this pipe has taken. */
    private int corrosion;

    public FluidPipeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLUID_PIPE.get(), pos, state);
    }

    /** What the pipe is believed to be carrying, or EMPTY once it stops moving. */
    public Fluid fluid() {
        return fluid;
    }

    /** Called by the network when this pipe carries a unit. */
    public void flow(ServerLevel level, Fluid flowing) {
        lastFlow = level.getGameTime();
        // The client is updated only when the shown fluid changes, so steady flow sends no
        // packets.
        if (fluid != flowing) {
            show(level, flowing);
        }
    }

    /** Corrosion steps already taken on this pipe. */
    public int corrosion() {
        return corrosion;
    }

    /** Adds one corrosion step and returns the new total. */
    public int corrode() {
        corrosion++;
        setChanged();
        return corrosion;
    }

    /** Sets the corrosion steps, marking the entity changed only when they differ. */
    public void setCorrosion(int jams) {
        // Setting the same value does not mark the entity changed.
        if (corrosion == jams) return;
        corrosion = jams;
        setChanged();
    }

    @Override
    public void addInfo(java.util.List<Component> lines) {
        if (!(getBlockState().getBlock() instanceof com.belvatix.block.FluidPipeBlock pipe) || level == null) return;
        com.belvatix.fluid.PipeHazards.warnings(pipe.type, lines::add);
        int corrosion = com.belvatix.fluid.PipeHazards.corrosion(level, worldPosition, pipe);
        if (corrosion > 0) {
            // Shown as a whole percentage of 30 steps: 15 steps reads as 50.
            lines.add(Component.translatable("message.belvatix.pipe_corroded",
                    100 * corrosion / 30));
        }
    }

    /** Server side: clear a stale memory. */
    public void serverTick(ServerLevel level) {
        // The check runs only every CHECK_INTERVAL ticks, so clearing can lag SHOW_TICKS by up to
        // that interval. Example: a last flow at tick 100 survives the check at 140 (exactly 40
        // ticks) and clears at 160.
        if (fluid == Fluids.EMPTY || level.getGameTime() % CHECK_INTERVAL != 0) return;
        if (level.getGameTime() - lastFlow > SHOW_TICKS) {
            show(level, Fluids.EMPTY);
        }
    }

    private void show(ServerLevel level, Fluid shown) {
        fluid = shown;
        // Flag 2 sends the change to clients, where the new fluid reaches the model.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener>
            getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag carries only the fluid id, which is all the client model reads from it.
        tag.putString("fluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
        return tag;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The fluid registry falls back to empty for an id it does not know.
        fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(input.getStringOr("fluid", "minecraft:empty")));
        corrosion = input.getIntOr("corrosion", 0);
        // Each load, including one from an update packet, may change what the pipe is meshed from.
        remeshIfChanged();
    }

    /** Supplies the model data this pipe is meshed from; replaceable by other code. */
    public static java.util.function.Function<FluidPipeBlockEntity, net.neoforged.neoforge.model.data.ModelData>
            modelData = pipe -> net.neoforged.neoforge.model.data.ModelData.EMPTY;
    /** The data this pipe was last actually meshed from; see {@link #remeshIfChanged}. */
    private net.neoforged.neoforge.model.data.ModelData meshed =
            net.neoforged.neoforge.model.data.ModelData.EMPTY;
    /** Whether the renderer has asked for this pipe's model data yet. */
    private boolean asked;

    @Override
    public net.neoforged.neoforge.model.data.ModelData getModelData() {
        asked = true;
        // Remembers what the renderer was actually given, so later loads compare against it.
        return meshed = modelData.apply(this);
    }

    /**
     * On the client, requests a model data update only when what
     * {@link #modelData} gives now differs from what was last meshed, and
     * re-renders the block once the renderer has asked for it.
     */
    private void remeshIfChanged() {
        if (level == null || !level.isClientSide()) return;
        net.neoforged.neoforge.model.data.ModelData now = modelData.apply(this);
        // Unchanged when both hold the same properties with equal values, and then nothing is
        // requested.
        if (now.getProperties().equals(meshed.getProperties())
                && now.getProperties().stream()
                        .allMatch(p -> java.util.Objects.equals(now.get(p), meshed.get(p)))) return;
        requestModelDataUpdate();
        // The forced re-render waits until the renderer has asked once, so the first mesh comes
        // through the normal path.
        if (asked) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 8);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Zero corrosion is not written, and loading defaults it back to 0.
        if (corrosion > 0) output.putInt("corrosion", corrosion);
    }

}
