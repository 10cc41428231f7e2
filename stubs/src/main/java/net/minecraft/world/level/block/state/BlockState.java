// Stand-in for the host: one state of a block, holding its property values.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class BlockState {
    public static final Codec<BlockState> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").forGetter(BlockState::getBlock),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of())
                    .forGetter(BlockState::propertyNames)
    ).apply(i, BlockState::fromNames));

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return owner;
    }

    // ---- property values ----

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        return value == null ? Optional.empty() : Optional.of(property.getValueClass().cast(value));
    }

    public <T extends Comparable<T>> T getValueOrElse(Property<T> property, T fallback) {
        return getOptionalValue(property).orElse(fallback);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        BlockState state = owner.getStateDefinition().lookup(next);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        return state;
    }

    // ---- identity ----

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return owner.builtInRegistryHolder().is(tag);
    }

    // ---- what the block's properties say ----

    public boolean isAir() {
        return owner.properties.isAir;
    }

    public boolean liquid() {
        return owner.properties.liquid;
    }

    public boolean isSolid() {
        // The game judges solidity from the size of the collision shape unless forceSolidOn or
        // forceSolidOff is set. This stub counts any colliding block that is neither air nor
        // liquid, however small its shape.
        if (owner.properties.forceSolidOn) return true;
        return owner.properties.hasCollision && !liquid() && !isAir();
    }

    boolean blocksMotion() {
        // The game builds this on isSolid and leaves out cobweb and bamboo sapling, while this
        // stub looks only at collision, air and liquid.
        return owner.properties.hasCollision && !isAir() && !liquid();
    }

    public boolean canOcclude() {
        return owner.properties.canOcclude;
    }

    public boolean canBeReplaced() {
        return owner.canBeReplaced(this);
    }

    public boolean ignitedByLava() {
        return owner.properties.ignitedByLava;
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties.requiresCorrectToolForDrops;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties.destroyTime;
    }

    public SoundType getSoundType() {
        return owner.properties.soundType;
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return owner.properties.mapColor;
    }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return owner.properties.isRedstoneConductor.test(this, level, pos);
    }

    public boolean isSuffocating(BlockGetter level, BlockPos pos) {
        return owner.properties.isSuffocating.test(this, level, pos);
    }

    public boolean canHarvestBlock(BlockGetter level, BlockPos pos, Player player) {
        return !requiresCorrectToolForDrops() || player.hasCorrectToolForDrops(this, level instanceof Level l ? l : null, pos);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    // ---- what the block's hooks say ----

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public boolean isSignalSource() {
        return owner.isSignalSource(this);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getDirectSignal(this, level, pos, direction);
    }

    public boolean hasAnalogOutputSignal() {
        return owner.hasAnalogOutputSignal(this);
    }

    public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) {
        return owner.getAnalogOutputSignal(this, level, pos, direction);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public boolean propagatesSkylightDown() {
        return owner.propagatesSkylightDown(this);
    }

    public BlockState rotate(Rotation rotation) {
        return owner.rotate(this, rotation);
    }

    public BlockState mirror(Mirror mirror) {
        return owner.mirror(this, mirror);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getVisualShape(this, level, pos, context);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return covers(getCollisionShape(level, pos), 0, 0, 0, 1, 1, 1);
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // A face is sturdy when the shape fills a thin slab against the whole face.
        double t = 1.0 / 16.0;
        // The game tests the face of the block's support shape, which may differ from the
        // collision shape used here, and counts it full when the shape touches the whole face.
        // This stub needs a filled layer 1/16 thick, so a shape thinner than that at the face
        // fails here.
        double x0 = 0, y0 = 0, z0 = 0, x1 = 1, y1 = 1, z1 = 1;
        switch (face) {
            case DOWN -> y1 = t;
            case UP -> y0 = 1 - t;
            case NORTH -> z1 = t;
            case SOUTH -> z0 = 1 - t;
            case WEST -> x1 = t;
            case EAST -> x0 = 1 - t;
        }
        return covers(getCollisionShape(level, pos), x0, y0, z0, x1, y1, z1);
    }

    public ItemStack getCloneItemStack(BlockPos pos, LevelReader level, boolean includeData, @Nullable Player player) {
        return owner.getCloneItemStack(level, pos, this, includeData, player);
    }

    // The block's ticker for a block entity of the given type, typed as the caller needs it.
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockEntityType<?> type) {
        return owner instanceof EntityBlock entityBlock ? entityBlock.getTicker(level, this, (BlockEntityType<T>) type) : null;
    }

    // ---- the world's calls into the block ----

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbour, @Nullable Orientation orientation,
            boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighbour, orientation, movedByPiston);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
            BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    // Lets every neighbour re-check its shape against this state, and stores what changed.
    public void updateNeighbourShapes(Level level, BlockPos pos, int flags) {
        // Changed neighbours are written directly, with the neighbour flag cleared and no depth
        // bound. The game passes each change through the level, which destroys a neighbour whose
        // new state is air and limits how far such updates recurse.
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = level.getBlockState(neighbourPos);
            BlockState updated = neighbour.updateShape(level, level, neighbourPos, direction.getOpposite(), pos, this,
                    level.getRandom());
            if (updated != neighbour) level.setBlock(neighbourPos, updated, flags & ~Block.UPDATE_NEIGHBORS);
        }
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    // Whether the union of the shape's boxes fills the given box, tested cell by cell on their edges.
    private static boolean covers(VoxelShape shape, double x0, double y0, double z0, double x1, double y1, double z1) {
        java.util.List<AABB> boxes = shape.toAabbs();
        java.util.TreeSet<Double> xs = new java.util.TreeSet<>(), ys = new java.util.TreeSet<>(), zs = new java.util.TreeSet<>();
        xs.add(x0); xs.add(x1); ys.add(y0); ys.add(y1); zs.add(z0); zs.add(z1);
        for (AABB b : boxes) {
            if (b.minX > x0 && b.minX < x1) xs.add(b.minX);
            if (b.maxX > x0 && b.maxX < x1) xs.add(b.maxX);
            if (b.minY > y0 && b.minY < y1) ys.add(b.minY);
            if (b.maxY > y0 && b.maxY < y1) ys.add(b.maxY);
            if (b.minZ > z0 && b.minZ < z1) zs.add(b.minZ);
            if (b.maxZ > z0 && b.maxZ < z1) zs.add(b.maxZ);
        }
        Double[] ax = xs.toArray(new Double[0]), ay = ys.toArray(new Double[0]), az = zs.toArray(new Double[0]);
        for (int i = 0; i + 1 < ax.length; i++) for (int j = 0; j + 1 < ay.length; j++) for (int k = 0; k + 1 < az.length; k++) {
            double cx = (ax[i] + ax[i + 1]) / 2, cy = (ay[j] + ay[j + 1]) / 2, cz = (az[k] + az[k + 1]) / 2;
            boolean in = false;
            for (AABB b : boxes) {
                if (cx > b.minX && cx < b.maxX && cy > b.minY && cy < b.maxY && cz > b.minZ && cz < b.maxZ) { in = true; break; }
            }
            if (!in) return false;
        }
        return true;
    }

    // ---- names ----

    private Map<String, String> propertyNames() {
        Map<String, String> names = new LinkedHashMap<>();
        for (Property<?> property : values.keySet()) names.put(property.getName(), valueName(property));
        return names;
    }

    private <T extends Comparable<T>> String valueName(Property<T> property) {
        return property.getName(getValue(property));
    }

    private static BlockState fromNames(Block block, Map<String, String> names) {
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> e : names.entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(e.getKey());
            if (property != null) state = withName(state, property, e.getValue());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withName(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(v -> state.setValue(property, v)).orElse(state);
    }

    @Override
    public String toString() {
        String name = String.valueOf(BuiltInRegistries.BLOCK.getKey(owner));
        if (values.isEmpty()) return "Block{" + name + "}";
        StringBuilder b = new StringBuilder("Block{").append(name).append("}[");
        boolean first = true;
        for (Map.Entry<String, String> e : propertyNames().entrySet()) {
            if (!first) b.append(',');
            b.append(e.getKey()).append('=').append(e.getValue());
            first = false;
        }
        return b.append(']').toString();
    }
}
