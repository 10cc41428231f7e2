// Stand-in for the host: a level holding block states and block entities by position, with ticks and signals.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * Keeps blocks, block entities, chunks and entities in in-memory maps and lists with no lighting,
 * saving or networking, so every position inside the build height counts as present, unlike the
 * game, which loads and unloads chunks.
 */
public class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    public enum ExplosionInteraction {
        NONE, BLOCK, TNT
    }

    private record Scheduled(long time, long order, BlockPos pos, Block block) {
    }

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final DimensionType dimensionType;
    protected final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, List<BooleanSupplier>> capabilityListeners = new HashMap<>();
    private final PriorityQueue<Scheduled> scheduled = new PriorityQueue<>(
            (a, b) -> a.time != b.time ? Long.compare(a.time, b.time) : Long.compare(a.order, b.order));
    protected final List<Entity> entities = new ArrayList<>();
    private final Holder<Biome> biome = Holder.direct(new Biome(Biome.Precipitation.RAIN));
    private final Scoreboard scoreboard = new Scoreboard();
    private final EnvironmentAttributeSystem environment = new EnvironmentAttributeSystem();
    private RecipeManager recipes;
    private DamageSources damageSources;
    private long scheduleOrder;
    private long gameTime;
    private long dayTime;
    protected boolean raining;
    protected boolean thundering;
    private int updateDepth;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.dimensionType = new DimensionType(dimension == NETHER);
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public @Nullable MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server == null ? RegistryAccess.ALL : server.registryAccess();
    }

    public <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> registry) {
        return registryAccess().lookupOrThrow(registry);
    }

    public RecipeManager recipeAccess() {
        MinecraftServer server = getServer();
        if (server != null) return server.getRecipeManager();
        if (recipes == null) recipes = new RecipeManager();
        return recipes;
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(
                    key -> registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key));
        }
        return damageSources;
    }

    public Scoreboard getScoreboard() {
        MinecraftServer server = getServer();
        return server != null ? server.getScoreboard() : scoreboard;
    }

    public EnvironmentAttributeSystem environmentAttributes() {
        return environment;
    }

    @Override
    public int getMinY() {
        return dimensionType.minY();
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    /**
     * Fixed at 63 for every level here; the game takes the sea level from the level's generator.
     */
    public int getSeaLevel() {
        return 63;
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    /**
     * Any in-height position counts as loaded here, and hasChunk is always true; in the game these
     * depend on which chunks are loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    public boolean shouldTickBlocksAt(long chunk) {
        return true;
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public LevelChunk getChunk(BlockPos pos) {
        return getChunkAt(pos);
    }

    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.pack(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
            if (!clientSide) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
        }
        return chunk;
    }

    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> found = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntities.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() >> 4 == chunk.x() && p.getZ() >> 4 == chunk.z() && !e.getValue().isRemoved()) {
                found.put(p, e.getValue());
            }
        }
        return found;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean moved = (flags & 64) != 0;
        boolean sameBlock = old.getBlock() == state.getBlock();
        BlockEntity oldBe = blockEntities.get(pos);
        if (!sameBlock && oldBe != null) {
            if (!clientSide && (flags & 256) == 0) oldBe.preRemoveSideEffects(pos, old);
            blockEntities.remove(pos);
            oldBe.setRemoved();
        }
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        if (!sameBlock && !clientSide && this instanceof ServerLevel server) {
            old.affectNeighborsAfterRemoval(server, pos, moved);
        }
        BlockEntity be = blockEntities.get(pos);
        if (state.hasBlockEntity()) {
            if (be == null) {
                if (state.getBlock() instanceof EntityBlock entityBlock) {
                    BlockEntity created = entityBlock.newBlockEntity(pos, state);
                    if (created != null) setBlockEntity(created);
                }
            } else {
                be.setBlockState(state);
            }
        } else if (be != null) {
            blockEntities.remove(pos);
            be.setRemoved();
        }
        if (!clientSide) state.onPlace(this, pos, old, moved);
        if ((flags & 1) != 0 && !clientSide
                && !NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, state, EnumSet.allOf(Direction.class), false)).isCanceled()) {
            updateNeighborsAt(pos, state.getBlock());
        }
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos near = pos.relative(d);
                BlockState nearState = getBlockState(near);
                BlockState shaped = nearState.updateShape(this, this, near, d.getOpposite(), pos, state, random);
                if (shaped != nearState) setBlock(near, shaped, flags & ~1, recursionLeft - 1);
            }
        }
        invalidateCapabilities(pos);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        BlockState fluid = getFluidState(pos).createLegacyBlock();
        return setBlock(pos, fluid, 3 | (moved ? 64 : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public void blockEntityChanged(BlockPos pos) {
        getChunkAt(pos).markUnsaved();
    }

    /**
     * Does nothing here; on a server the game sends the change to the clients watching the chunk.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    /**
     * Each type takes the top non-air block here, OCEAN_FLOOR_WG only skipping blocks holding
     * fluid; the game's MOTION_BLOCKING types test whether a block blocks motion or holds fluid,
     * and skip leaves for NO_LEAVES.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            BlockState state = states.get(new BlockPos(x, y, z));
            if (state == null) continue;
            boolean counts = switch (type) {
                case WORLD_SURFACE, WORLD_SURFACE_WG -> true;
                case OCEAN_FLOOR_WG -> state.getFluidState().isEmpty();
                case MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES -> true;
            };
            if (counts) return y + 1;
        }
        return getMinY();
    }

    /**
     * Uses the WORLD_SURFACE height, so any block above, even glass, hides the sky; the game goes
     * by sky light.
     */
    public boolean canSeeSky(BlockPos pos) {
        return getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) <= pos.getY();
    }

    /**
     * Only sky light counts here, with no block light from torches and the like; the game takes
     * the brighter of the two.
     */
    public int getRawBrightness(BlockPos pos, int darkening) {
        // The light in a cell comes down from the sky above it; a see-through block in the cell (a crop) keeps it.
        int sky = canSeeSky(pos.above()) ? 15 - darkening : 0;
        return Math.max(0, sky);
    }

    /**
     * Every position gives the same rain biome here.
     */
    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    /**
     * Tests the whole block cube against every live entity, ignoring the state's collision shape
     * and the context; the game tests only the collision shape, against entities that block
     * building.
     */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        AABB box = new AABB(pos);
        for (Entity e : entities) {
            if (!e.isRemoved() && e.getBoundingBox().intersects(box)) return false;
        }
        return true;
    }

    /**
     * Samples the ray every eighth of a block and stops in the first cell holding a non-air,
     * non-fluid block, treated as a full cube; the game traces exact block and fluid shapes.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = Math.max(1, (int) Math.ceil(length * 8));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 at = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            boolean solid = !state.isAir() && state.getFluidState().isEmpty();
            boolean fluid = context.fluid() == ClipContext.Fluid.SOURCE_ONLY && state.getFluidState().isSource();
            if (solid || fluid) {
                Direction face = Direction.getApproximateNearest(-dx, -dy, -dz);
                return new BlockHitResult(at, face, pos, false);
            }
        }
        Direction face = Direction.getApproximateNearest(dx, dy, dz);
        return BlockHitResult.miss(to, face, BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- neighbours and signals

    public void updateNeighborsAt(BlockPos pos, Block block) {
        if (updateDepth > 512) return;
        updateDepth++;
        try {
            for (Direction d : Direction.values()) {
                neighborChanged(pos.relative(d), block, null);
            }
        } finally {
            updateDepth--;
        }
    }

    public void neighborChanged(BlockPos pos, Block block, @Nullable Orientation orientation) {
        if (clientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, block, orientation, false);
    }

    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    /**
     * Returns only the block's own output; the game also counts the strong signal reaching a
     * conducting block, which this stub leaves out.
     */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(d), d));
            if (best >= 15) break;
        }
        return best;
    }

    // ---- ticks

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduled.add(new Scheduled(gameTime + Math.max(1, delay), scheduleOrder++, pos.immutable(), block));
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(() -> true, this));
        gameTime++;
        dayTime++;
        if (this instanceof ServerLevel server) {
            while (!scheduled.isEmpty() && scheduled.peek().time <= gameTime) {
                Scheduled s = scheduled.poll();
                BlockState state = getBlockState(s.pos);
                if (state.is(s.block)) state.tick(server, s.pos, random);
            }
            // Each randomly ticking block gets its own one-in-1365 chance every tick here, instead
            // of the game's fixed number of random picks per chunk section set by the random tick
            // speed rule.
            List<BlockPos> picked = new ArrayList<>();
            for (Map.Entry<BlockPos, BlockState> e : states.entrySet()) {
                if (e.getValue().isRandomlyTicking() && random.nextInt(1365) == 0) picked.add(e.getKey());
            }
            for (BlockPos pos : picked) {
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking()) state.randomTick(server, pos, random);
            }
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            tickBlockEntity(be);
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved() || entity.level() != this || NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        // An entity that went to another level lives there now.
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, this));
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState state = getBlockState(be.getBlockPos());
        BlockEntityTicker<T> ticker = state.getTicker(this, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    // ---- weather

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos)
                && getBiome(pos).value().getPrecipitationAt(pos, getSeaLevel()) == Biome.Precipitation.RAIN;
    }

    public boolean isBrightOutside() {
        long t = dayTime % 24000L;
        return !dimensionType.hasCeiling() && t < 13000L && !isThundering();
    }

    // ---- entities

    /** An entity that moves to another level leaves this one's list at once. */
    public void entityLeft(Entity entity) {
        entities.remove(entity);
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return true;
        if (!clientSide && NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    public @Nullable Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    public FeatureFlagSet enabledFeatures() {
        return FeatureFlags.VANILLA_SET;
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    // ---- effects the stand-in does not render

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category) {
    }

    /**
     * Sounds, particles and level events are dropped in this stub; the game plays them or sends
     * them to nearby players.
     */
    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity source, Entity at, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, Holder<SoundEvent> sound, SoundSource category, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void levelEvent(int event, BlockPos pos, int data) {
    }

    /**
     * Marks every non-air, breakable block within the power radius and destroys them after the
     * Detonate event; unlike the game, there are no rays, no blast resistance and no damage or
     * knockback to entities.
     */
    public void explode(@Nullable Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        if (clientSide) return;
        Explosion.BlockInteraction how = interaction == ExplosionInteraction.NONE
                ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY;
        List<BlockPos> blocks = new ArrayList<>();
        if (how != Explosion.BlockInteraction.KEEP) {
            int r = (int) Math.ceil(power);
            BlockPos centre = BlockPos.containing(x, y, z);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (dx * dx + dy * dy + dz * dz > power * power) continue;
                        BlockPos at = centre.offset(dx, dy, dz);
                        BlockState state = getBlockState(at);
                        if (!state.isAir() && state.getDestroySpeed(this, at) >= 0) blocks.add(at);
                    }
                }
            }
        }
        AABB reach = new AABB(x - power * 2, y - power * 2, z - power * 2, x + power * 2, y + power * 2, z + power * 2);
        List<Entity> hit = new ArrayList<>(getEntitiesOfClass(Entity.class, reach));
        Explosion explosion = () -> how;
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, blocks, hit));
        for (BlockPos at : blocks) destroyBlock(at, true, source);
    }

    // ---- capabilities

    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity be, @Nullable C context) {
        return capability.getCapability(this, pos, state, be, context);
    }

    public void invalidateCapabilities(BlockPos pos) {
        List<BooleanSupplier> listeners = capabilityListeners.get(pos);
        if (listeners == null) return;
        listeners.removeIf(l -> !l.getAsBoolean());
        if (listeners.isEmpty()) capabilityListeners.remove(pos);
    }

    public void registerCapabilityListener(BlockPos pos, BooleanSupplier listener) {
        capabilityListeners.computeIfAbsent(pos.immutable(), k -> new ArrayList<>()).add(listener);
    }
}
