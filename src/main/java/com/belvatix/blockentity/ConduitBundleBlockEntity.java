package com.belvatix.blockentity;

import com.belvatix.block.FluidPipeBlock;
import com.belvatix.conduit.Conduits;
import com.belvatix.cover.Cover;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A block holding several conduits, at most one per group, with per-pipe connections, fluid
 * tints and paint, plus covers on its faces and an optional facade.
 */
public class ConduitBundleBlockEntity extends BlockEntity {

    /** How long a pipe keeps its fluid coloring after its last transfer, in ticks. */
    private static final int SHOW_TICKS = 40;

    // Shapes depend only on the pipes' thicknesses and arms, so bundles share them. The cache is
    // cleared once it grows past MAX_SHAPES entries.
    private static final java.util.Map<String, net.minecraft.world.phys.shapes.VoxelShape> SHAPES =
        new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * The cache is cleared all at once rather than trimmed, and the size is checked before
     * inserting, so it can briefly hold MAX_SHAPES + 1 entries.
     */
    private static final int MAX_SHAPES = 2048;

    /**
     * Order matters: index i here matches arms[i], the key built in rebuildShape and
     * Conduits.point(i). Loading keeps at most nine pipes and one per group.
     */
    private final List<Block> conduits = new ArrayList<>();
    /**
     * A live read-only view, so callers see later changes without a new copy.
     */
    private final List<Block> view = Collections.unmodifiableList(conduits);
    /** Bumped whenever anything that changes the tile's contents or connectivity changes. */
    private int version;
    /** Per pipe, the faces it connects to, as a bitmask over {@link Direction#ordinal()}. */
    private int[] arms = new int[0];
    /** The fluid each pipe carried last, kept until {@link #SHOW_TICKS} after its last transfer. */
    private final Map<Block, Fluid> shown = new HashMap<>();
    /**
     * Game time of each pipe's last transfer; a pipe with no entry counts as having last flowed at
     * tick 0.
     */
    private final Map<Block, Long> lastFlow = new HashMap<>();
    private net.minecraft.world.phys.shapes.VoxelShape shape =
        net.minecraft.world.phys.shapes.Shapes.block();
    /** Suppresses item drops when the block is removed. */
    private boolean quiet;
    /** Camouflage: a full-size copy of another block, drawn in place of the pipe. */
    private @Nullable BlockState facade;
    /** A paint colour per pipe. */
    private final java.util.Map<Block, Integer> paints = new HashMap<>();
    /** Cover plates, keyed by the face they close off, and the pipe each one belongs to. */
    private final java.util.Map<Direction, Cover> covers = new java.util.EnumMap<>(Direction.class);
    private final java.util.Map<Direction, Block> coverPipes = new java.util.EnumMap<>(Direction.class);

    public ConduitBundleBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.CONDUIT_BUNDLE_ENTITY.get(), pos, state);
    }

    /** The pipes in this block. Do not modify. */
    public List<Block> conduits() {
        return view;
    }

    /** Bumped on every change. */
    public int version() {
        return version;
    }

    /** Whether pipe {@code index} connects to the neighbour in that direction. */
    public boolean connects(int index, Direction direction) {
        // arms can be shorter than the pipe list, for example after setConduits while no level is
        // set, so a missing index reads as unconnected.
        return index < arms.length && (arms[index] & (1 << direction.ordinal())) != 0;
    }

    /** The fluid {@code pipe} carried recently, or {@link Fluids#EMPTY} if none. */
    public Fluid shownFluid(Block pipe) {
        return shown.getOrDefault(pipe, Fluids.EMPTY);
    }

    /** The fluids carried recently, across all pipes. */
    public Collection<Fluid> shownFluids() {
        // A copy, so later fades do not change what the caller holds.
        return List.copyOf(shown.values());
    }

    /** The collision and selection box: a full block under a facade, else the pipes' cores and arms. */
    public net.minecraft.world.phys.shapes.VoxelShape shape() {
        // A facade always makes the whole block solid, whatever the pipes' own shape.
        return facade != null ? net.minecraft.world.phys.shapes.Shapes.block() : shape;
    }

    /** The colour of one pipe, or {@code -1} when it is unpainted. */
    public int paint(Block conduit) {
        return paints.getOrDefault(conduit, -1);
    }

    public boolean anyPaint() {
        return !paints.isEmpty();
    }

    /** Paint one pipe; {@code -1} restores the plain look. */
    public void setPaint(Block conduit, int paint) {
        if (paint == -1) {
            paints.remove(conduit);
        } else {
            paints.put(conduit, paint);
        }
        version++;
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Flag 2 sends the change to clients without updating neighbours.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    public boolean anyCover() {
        return !covers.isEmpty();
    }

    public java.util.Map<Direction, Cover> covers() {
        return Collections.unmodifiableMap(covers);
    }

    public @Nullable Cover cover(Direction face) {
        return covers.get(face);
    }

    public @Nullable Block coverPipe(Direction face) {
        return coverPipes.get(face);
    }

    /** Give a cover to the {@code pipe} facing {@code face}, or take one away ({@code null}). */
    public void setCover(Direction face, @Nullable Block pipe, @Nullable Cover cover) {
        // Either argument being null clears the face, so covers and coverPipes always share the
        // same keys.
        if (cover == null || pipe == null) {
            covers.remove(face);
            coverPipes.remove(face);
        } else {
            covers.put(face, cover);
            coverPipes.put(face, pipe);
        }
        coversChanged();
    }

    /** Something about the covers changed — mark dirty and notify clients. */
    public void coversChanged() {
        version++;
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    public @Nullable BlockState facade() {
        return facade;
    }

    /** Cover (or uncover with {@code null}) the bundle with a copy of another block. */
    public void setFacade(@Nullable BlockState facade) {
        this.facade = facade;
        version++;
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    /** Remove the block later without dropping its pipes, facade or covers. */
    public void removeQuietly() {
        this.quiet = true;
    }

    /** Replace the pipes in this block, dropping the covers whose pipe is gone. */
    public void setConduits(List<Block> newConduits) {
        conduits.clear();
        conduits.addAll(newConduits);
        // Per-pipe data is pruned to the pipes still present; arms is rebuilt by
        // refreshConnections below.
        shown.keySet().retainAll(conduits);
        lastFlow.keySet().retainAll(conduits);
        paints.keySet().retainAll(conduits);
        // A cover needs its pipe; drop (and hand back) the ones whose pipe was pulled out.
        for (Direction face : Direction.values()) {
            if (coverPipes.containsKey(face) && !conduits.contains(coverPipes.get(face))) {
                // covers and coverPipes share keys, so a cover exists for every face found here.
                Cover gone = covers.remove(face);
                coverPipes.remove(face);
                if (level != null && !level.isClientSide()) {
                    net.minecraft.world.Containers.dropItemStack(level,
                        worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                        worldPosition.getZ() + 0.5,
                        new net.minecraft.world.item.ItemStack(
                            com.belvatix.registry.ModItems.COVERS.get(gone.type).get()));
                }
            }
        }
        // Forces a shape rebuild even if the arms come out the same, since thicknesses or order
        // may differ. Without a level it stays set until the next refresh.
        shapeStale = true;
        refreshConnections();
    }

    /** Recompute each pipe's connections from the blocks around it. */
    public void refreshConnections() {
        if (level == null) {
            return;
        }
        int[] updated = new int[conduits.size()];
        for (int i = 0; i < conduits.size(); i++) {
            for (Direction direction : Direction.values()) {
                if (Conduits.connects(level, worldPosition, conduits.get(i), direction)) {
                    updated[i] |= 1 << direction.ordinal();
                }
            }
        }
        // No change and no stale shape, so there is no version bump and no client packet.
        if (Arrays.equals(updated, arms) && !shapeStale) {
            return;
        }
        arms = updated;
        shapeStale = false;
        rebuildShape();
        version++;
        setChanged();
        if (!level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
        remeshIfChanged();
    }

    /**
     * Starts true so the first refresh always builds a shape.
     */
    private boolean shapeStale = true;

    private void rebuildShape() {
        // Bundles with the same pipe thicknesses and arms share one cached shape.
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < conduits.size(); i++) {
            // Example: pipes of thickness 2.0 and 3.6 with arms 3 (DOWN and UP) and 0 give the key
            // "2.0:3;3.6:0;".
            key.append(thickness(i)).append(':').append(i < arms.length ? arms[i] : 0).append(';');
        }

        if (SHAPES.size() > MAX_SHAPES) {
            SHAPES.clear();
        }
        shape = SHAPES.computeIfAbsent(key.toString(), k -> {
            List<net.minecraft.world.phys.shapes.VoxelShape> parts = new ArrayList<>();
            for (int i = 0; i < conduits.size(); i++) {
                parts.add(conduitShape(i));
            }
            // With no pipes the shape is a full block.
            return parts.isEmpty() ? net.minecraft.world.phys.shapes.Shapes.block()
                : net.minecraft.world.phys.shapes.Shapes.or(parts.getFirst(),
                    parts.subList(1, parts.size())
                        .toArray(net.minecraft.world.phys.shapes.VoxelShape[]::new));
        });
    }

    /** A pipe's thickness in pixels, capped at 3.6. */
    private double thickness(int index) {
        // The cap keeps every arm within the shared cache key's thickness range.
        return Math.min(Conduits.thickness(conduits.get(index)), 3.6);
    }

    /** One pipe's selection box: its core plus an arm down each face it connects to. */
    public net.minecraft.world.phys.shapes.VoxelShape conduitShape(int index) {
        // The pipe's centre in pixels (0-16); it depends on the index, so reordering pipes moves
        // them.
        int[] p = Conduits.point(index);
        double h = thickness(index) / 2;
        List<net.minecraft.world.phys.shapes.VoxelShape> boxes = new ArrayList<>();
        for (Direction d : Direction.values()) {
            if (connects(index, d)) {
                // Each arm is the core box stretched to the block edge on one axis. Example:
                // centre (8,8,8) and thickness 3 give an UP arm of (6.5,6.5,6.5)-(9.5,16,9.5).
                double x0 = p[0] - h, y0 = p[1] - h, z0 = p[2] - h;
                double x1 = p[0] + h, y1 = p[1] + h, z1 = p[2] + h;
                switch (d) {
                    case DOWN -> y0 = 0;
                    case UP -> y1 = 16;
                    case NORTH -> z0 = 0;
                    case SOUTH -> z1 = 16;
                    case WEST -> x0 = 0;
                    case EAST -> x1 = 16;
                    default -> {}
                }
                boxes.add(net.minecraft.world.level.block.Block.box(x0, y0, z0, x1, y1, z1));
            }
        }
        return net.minecraft.world.phys.shapes.Shapes.or(
            net.minecraft.world.level.block.Block.box(p[0] - h, p[1] - h, p[2] - h,
                p[0] + h, p[1] + h, p[2] + h),
            boxes.toArray(net.minecraft.world.phys.shapes.VoxelShape[]::new));
    }

    /**
     * Record that {@code pipe} moved {@code fluid} this tick. Refreshes the fluid's fade-out
     * timer, and tells clients when the shown fluid changes.
     */
    public void flow(ServerLevel level, Block pipe, Fluid fluid) {
        // The time is refreshed on every transfer, even when the fluid is unchanged, to keep the
        // tint alive.
        lastFlow.put(pipe, level.getGameTime());
        // Clients are only told when the shown fluid actually changes, not on every tick of flow.
        if (shown.getOrDefault(pipe, Fluids.EMPTY) != fluid) {
            shown.put(pipe, fluid);
            version++;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    public void serverTick(ServerLevel level) {
        // A bundle with no pipes left removes itself on its next server tick.
        if (conduits.isEmpty()) {
            level.removeBlock(worldPosition, false);
            return;
        }
        if (!covers.isEmpty()) {
            com.belvatix.conduit.PipeCovers.tick(level, this);
        }
        // Once a second, clear the tint of pipes that moved nothing for SHOW_TICKS.
        if (shown.isEmpty() || level.getGameTime() % 20 != 0) {
            return;
        }
        // Example: last flow at tick 100 is cleared at check 160 (60 > 40) but kept at 140 (40 is
        // not > 40), so a tint lasts 40-59 ticks. Fluids loaded from disk have no lastFlow entry
        // and clear at the first check.
        if (shown.keySet().removeIf(
            pipe -> level.getGameTime() - lastFlow.getOrDefault(pipe, 0L) > SHOW_TICKS)) {
            version++;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    public boolean hasFluidPipes() {
        return conduits.stream().anyMatch(c -> c instanceof FluidPipeBlock);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // A quiet removal drops nothing: no pipes, facade or covers.
        if (level == null || quiet) {
            return;
        }
        for (Block conduit : conduits) {
            net.minecraft.world.item.ItemStack drop = new net.minecraft.world.item.ItemStack(conduit);
            // The paint is carried onto the dropped item so it survives being picked up.
            if (paint(conduit) != -1) {
                drop.set(com.belvatix.registry.ModDataComponents.CONDUIT_PAINT.get(),
                    paint(conduit));
            }
            net.minecraft.world.Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, drop);
        }
        if (facade != null) {
            net.minecraft.world.Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, com.belvatix.cover.Facades.item(facade));
        }
        for (Cover cover : covers.values()) {
            net.minecraft.world.Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5,
                new net.minecraft.world.item.ItemStack(
                    com.belvatix.registry.ModItems.COVERS.get(cover.type).get()));
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Loading replaces all state rather than merging with it.
        conduits.clear();
        shown.clear();
        List<Integer> armList = new ArrayList<>();
        paints.clear();
        for (ValueInput tag : input.childrenListOrEmpty("conduits")) {
            Block block = BuiltInRegistries.BLOCK
                .getValue(Identifier.parse(tag.getStringOr("id", "minecraft:air")));
            // At most nine pipes; later entries are ignored.
            if (conduits.size() >= 9) {
                break;
            }
            // Air, non-conduits and a second pipe of an existing group are skipped; the first of a
            // group wins. Arms are added only for accepted pipes, keeping indexes aligned.
            if (block != Blocks.AIR
                && Conduits.isConduit(block)
                && conduits.stream()
                    .noneMatch(present -> Conduits.group(present).equals(Conduits.group(block)))) {
                conduits.add(block);
                armList.add(tag.getIntOr("arms", 0));
                // A fluid id that does not parse, or resolves to the empty fluid, leaves the pipe
                // untinted.
                tag.getString("fluid").map(Identifier::tryParse)
                    .map(BuiltInRegistries.FLUID::getValue)
                    .filter(f -> f != Fluids.EMPTY)
                    .ifPresent(f -> shown.put(block, f));
                tag.getInt("paint").ifPresent(p -> paints.put(block, p));
            }
        }
        arms = armList.stream().mapToInt(Integer::intValue).toArray();
        facade = input.read("facade", BlockState.CODEC).orElse(null);
        covers.clear();
        coverPipes.clear();
        for (ValueInput tag : input.childrenListOrEmpty("covers")) {
            // An unknown face name gives null and the cover is skipped below.
            Direction face = Direction.byName(tag.getStringOr("face", ""));
            Block pipe = BuiltInRegistries.BLOCK
                .getValue(Identifier.parse(tag.getStringOr("pipe", "minecraft:air")));
            Cover cover = Cover.load(tag);
            if (face != null && cover != null && Conduits.isPipe(pipe)) {
                covers.put(face, cover);
                coverPipes.put(face, pipe);
            }
        }
        // A bundle-wide "paint" applies to every pipe without a colour of its own.
        input.getInt("paint").ifPresent(p -> conduits.forEach(c -> paints.putIfAbsent(c, p)));
        // Arms come from the save, so the shape is built directly instead of through
        // refreshConnections.
        rebuildShape();
        shapeStale = false;
        version++;
        // Only has an effect on the client.
        remeshIfChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (facade != null) {
            output.store("facade", BlockState.CODEC, facade);
        }
        if (!covers.isEmpty()) {
            var list = output.childrenList("covers");
            covers.forEach((face, cover) -> {
                ValueOutput cursor = list.addChild();
                cursor.putString("face", face.getSerializedName());
                cursor.putString("pipe",
                    BuiltInRegistries.BLOCK.getKey(coverPipes.get(face)).toString());
                cover.save(cursor);
            });
        }
        var tags = output.childrenList("conduits");
        for (int i = 0; i < conduits.size(); i++) {
            var tag = tags.addChild();
            Block conduit = conduits.get(i);
            tag.putString("id", BuiltInRegistries.BLOCK.getKey(conduit).toString());
            // Pipes without a connection entry are saved as unconnected.
            tag.putInt("arms", i < arms.length ? arms[i] : 0);
            Fluid fluid = shown.get(conduit);
            if (fluid != null) {
                tag.putString("fluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
            }
            Integer paint = paints.get(conduit);
            if (paint != null) {
                tag.putInt("paint", paint);
            }
        }
    }

    /**
     * Supplies the model data used to mesh the pipes on the client. Defaults to empty model data.
     */
    public static java.util.function.Function<ConduitBundleBlockEntity,
        net.neoforged.neoforge.model.data.ModelData> modelData = be -> net.neoforged.neoforge.model.data.ModelData.EMPTY;

    /** The model data the current mesh was built from, so a rebuild can be requested only when
     *  the pipes actually changed. */
    private net.neoforged.neoforge.model.data.ModelData meshed =
        net.neoforged.neoforge.model.data.ModelData.EMPTY;

    public net.neoforged.neoforge.model.data.ModelData getModelData() {
        // Records the data handed out for meshing, so remeshIfChanged compares against what was
        // actually drawn.
        meshed = modelData.apply(this);
        return meshed;
    }

    /** On the client, re-mesh the bundle when its model data differs from the meshed one. */
    private void remeshIfChanged() {
        if (level == null || !level.isClientSide()) {
            return;
        }
        net.neoforged.neoforge.model.data.ModelData fresh = modelData.apply(this);
        if (!sameData(fresh, meshed)) {
            requestModelDataUpdate();
            // Once a mesh exists, also force the block to re-render.
            if (meshed != net.neoforged.neoforge.model.data.ModelData.EMPTY) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 8);
            }
        }
    }

    /**
     * Equal when both hold the same properties with equal values (null-tolerant).
     */
    private static boolean sameData(net.neoforged.neoforge.model.data.ModelData a,
                                    net.neoforged.neoforge.model.data.ModelData b) {
        if (!a.getProperties().equals(b.getProperties())) {
            return false;
        }
        for (net.neoforged.neoforge.model.data.ModelProperty<?> property : a.getProperties()) {
            if (!java.util.Objects.equals(a.get(property), b.get(property))) {
                return false;
            }
        }
        return true;
    }

    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener>
    getUpdatePacket() {
        // The packet carries the tag from getUpdateTag, so it is filtered the same way.
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // An update packet goes to every client in range — never the private keys.
        return com.belvatix.blockentity.MachineBlockEntity.withoutPrivateKeys(
            saveCustomOnly(registries));
    }
}
