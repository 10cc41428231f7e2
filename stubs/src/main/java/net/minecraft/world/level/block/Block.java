// Stand-in for the host: a block type, its state definition, default state, drops and shapes.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.jspecify.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;

    // Every block state the host made, by numeric id.
    public static final BlockStateIds BLOCK_STATE_REGISTRY = new BlockStateIds();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private static final java.util.Map<Block, Item> ITEMS_BY_BLOCK = new java.util.IdentityHashMap<>();
    private static int itemsSeen = -1;
    private @Nullable String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        for (BlockState state : stateDefinition.getPossibleStates()) BLOCK_STATE_REGISTRY.add(state);
        this.defaultBlockState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    // This block's default state with every property the given state shares copied over.
    public final BlockState withPropertiesOf(BlockState from) {
        BlockState out = defaultBlockState();
        for (Property<?> property : from.getProperties()) {
            if (out.hasProperty(property)) out = copy(from, out, property);
        }
        return out;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    // Removes the block a player broke, leaving the fluid it held; true when the block went.
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack toolStack,
            boolean willHarvest, FluidState fluid) {
        // Sets the block directly; NeoForge's version first calls playerWillDestroy on the block,
        // which this stub never does.
        return level.setBlock(pos, fluid.createLegacyBlock(), level.isClientSide() ? UPDATE_ALL_IMMEDIATE : UPDATE_ALL);
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData,
            @Nullable Player player) {
        return new ItemStack(asItem());
    }

    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(this);
            if (id == null) return "block.unregistered";
            descriptionId = "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    // The block item registered for this block, or air; looked up again once more items are registered.
    @Override
    public Item asItem() {
        Item air = Items.AIR;
        synchronized (ITEMS_BY_BLOCK) {
            int size = BuiltInRegistries.ITEM.size();
            if (size != itemsSeen) {
                ITEMS_BY_BLOCK.clear();
                for (Item candidate : BuiltInRegistries.ITEM) {
                    if (candidate instanceof BlockItem blockItem) ITEMS_BY_BLOCK.putIfAbsent(blockItem.getBlock(), candidate);
                }
                itemsSeen = size;
            }
            return ITEMS_BY_BLOCK.getOrDefault(this, air);
        }
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    // A column centred on the block, {@code width} sixteenths wide, from minY to maxY.
    public static VoxelShape column(double width, double minY, double maxY) {
        double half = width / 2.0;
        return box(8.0 - half, minY, 8.0 - half, 8.0 + half, maxY, 8.0 + half);
    }

    public static int getId(@Nullable BlockState state) {
        return state == null ? 0 : Math.max(0, BLOCK_STATE_REGISTRY.getId(state));
    }

    // What the block drops when broken: its loot table (<namespace>:blocks/<id>) rolled for the broken state, the block
    // entity, the breaker and the tool; nothing where the data has no table or the block has no loot.
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity breaker, ItemStack tool) {
        if (state.getBlock().noLootTable || state.isAir() || level.getServer() == null) return new ArrayList<>();
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // The table key always comes from the registry id here; the game reads it from the block's
        // properties, which can point a block at another block's table.
        LootTable table = level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath())));
        LootParams.Builder params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool).withParameter(LootContextParams.BLOCK_STATE, state);
        if (blockEntity != null) params.withParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        if (breaker != null) params.withParameter(LootContextParams.THIS_ENTITY, breaker);
        return new ArrayList<>(table.getRandomItems(params.create(Set.of())));
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            // Rolls and pops the items only; the game's version also calls spawnAfterBreak on the
            // state, which is how ores drop experience.
            for (ItemStack drop : getDrops(state, server, pos, null)) popResource(level, pos, drop);
        }
    }

    // The drops of a broken block rolled with the breaker's tool, handed to the drops event, then spawned unless cancelled.
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity breaker, ItemStack tool) {
        if (!(level instanceof ServerLevel server)) return;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : getDrops(state, server, pos, blockEntity, breaker, tool)) {
            if (!stack.isEmpty()) drops.add(itemAt(level, pos, stack));
        }
        BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(server, pos, state, blockEntity, drops, breaker, tool));
        if (event.isCanceled()) return;
        // Only the item entities are added; NeoForge's drop handling also lets the block spawn its
        // experience when the event is not cancelled.
        for (ItemEntity drop : event.getDrops()) popResource(level, () -> drop, drop.getItem());
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        popResource(level, () -> itemAt(level, pos, stack), stack);
    }

    private static ItemEntity itemAt(Level level, BlockPos pos, ItemStack stack) {
        double half = 0.25;
        RandomSource random = level.getRandom();
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * half * 2;
        double y = pos.getY() + 0.5 + (random.nextDouble() - 0.5) * half * 2 - 0.125;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * half * 2;
        return new ItemEntity(level, x, y, z, stack);
    }

    public static void popResourceFromFace(Level level, BlockPos pos, Direction face, ItemStack stack) {
        // Puts the item at the middle of the face with no motion, while the game scatters it
        // across the face and gives it a small push outward.
        double x = pos.getX() + 0.5 + face.getStepX() * 0.625;
        double y = pos.getY() + 0.5 + face.getStepY() * 0.625 - (face.getAxis() == Direction.Axis.Y ? 0.0 : 0.125);
        double z = pos.getZ() + 0.5 + face.getStepZ() * 0.625;
        popResource(level, () -> new ItemEntity(level, x, y, z, stack), stack);
    }

    private static void popResource(Level level, Supplier<ItemEntity> entity, ItemStack stack) {
        // Ignores the block-drops game rule, unlike the game, which drops nothing while that rule
        // is off.
        if (level.isClientSide() || stack.isEmpty()) return;
        ItemEntity drop = entity.get();
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + id + "}";
    }

    // Numeric ids of block states, in the order the blocks made them.
    public static final class BlockStateIds {
        private final List<BlockState> byId = new ArrayList<>();
        private final java.util.IdentityHashMap<BlockState, Integer> ids = new java.util.IdentityHashMap<>();

        synchronized void add(BlockState state) {
            ids.put(state, byId.size());
            byId.add(state);
        }

        public synchronized int getId(BlockState state) {
            Integer id = ids.get(state);
            return id == null ? -1 : id;
        }

        public synchronized @Nullable BlockState byId(int id) {
            return id >= 0 && id < byId.size() ? byId.get(id) : null;
        }
    }
}
