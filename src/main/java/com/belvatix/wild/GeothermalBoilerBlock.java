/*
 * Keeps a boiler's heat on its block state: HEAT is the number of adjacent blocks in the
 * geothermal_heat tag, capped at MAX_SOURCES. The count is set at placement and refreshed on each
 * neighbour shape update. It is also rechecked one tick after the block is put into the world by
 * other means. The block entity turns HEAT into a steam rate through steamPerTick, and only a hot
 * boiler on the server gets a ticker. A click with a fluid container exchanges fluid with the
 * entity's tanks, and an empty-hand click shows the entity's two status lines.
 */
package com.belvatix.wild;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;

import org.jspecify.annotations.Nullable;

/**
 * Boils water into steam. Heat is the number of tagged heat-source blocks touching its faces,
 * kept on the block state and recomputed on neighbour updates and after placement.
 */
public class GeothermalBoilerBlock extends BaseEntityBlock {

    /** Face sources count up to this. */
    public static final int MAX_SOURCES = 3;

    public static final IntegerProperty HEAT = IntegerProperty.create("heat", 0, MAX_SOURCES);

    /** Blocks that heat the boiler when touching one of its faces. */
    public static final TagKey<Block> HEAT_SOURCES = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("belvatix", "geothermal_heat"));

    public GeothermalBoilerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HEAT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HEAT);
    }

    public static int sources(BlockGetter level, BlockPos pos) {
        int n = 0;
        // All six faces count, but the total is capped, so four touching heat sources report 3.
        for (Direction side : Direction.values()) {
            if (level.getBlockState(pos.relative(side)).is(HEAT_SOURCES)) n++;
        }
        return Math.min(MAX_SOURCES, n);
    }

    /** Steam in mB made per tick; output stops rising after two sources. */
    public static int steamPerTick(int sources) {
        // 0, 1, 2 and 3 sources give 0, 3, 6 and 6 mB per tick.
        return Math.min(6, sources * 3);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(HEAT, sources(context.getLevel(), context.getClickedPos()));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbour,
            RandomSource random) {
        int heat = sources(level, pos);
        // Returning the same state when the count is unchanged leaves the block state untouched.
        return heat == state.getValue(HEAT) ? state : state.setValue(HEAT, heat);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Runs only for a fresh placement whose stored count is stale, for example a boiler set
        // into the world with the default HEAT 0 next to heat sources; the scheduled tick then
        // recounts.
        if (!oldState.is(this) && sources(level, pos) != state.getValue(HEAT)) {
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Recounts rather than trusting the earlier check, since neighbours may have changed
        // during the one-tick delay.
        int heat = sources(level, pos);
        if (heat != state.getValue(HEAT)) {
            level.setBlock(pos, state.setValue(HEAT, heat), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GeothermalBoilerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // A cold boiler, or any boiler in a client level, gets no ticker, so serverTick does not
        // run for it.
        return level instanceof ServerLevel server && state.getValue(HEAT) > 0
                ? createTickerHelper(type, WildBlocks.GEOTHERMAL_BOILER_ENTITY.get(),
                        (l, p, s, boiler) -> boiler.serverTick(server))
                : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            // The client only predicts the result from whether the held item has a fluid handler.
            return ItemAccess.forPlayerInteraction(player, hand).getCapability(Capabilities.Fluid.ITEM) != null
                    ? InteractionResult.SUCCESS : InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The combined handler holds both tanks, so one click can reach either the water or the
        // steam.
        if (level.getBlockEntity(pos) instanceof GeothermalBoilerBlockEntity boiler
                && FluidUtil.interactWithFluidHandler(player, hand, pos, boiler.fluids(), null)) {
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // Also answers SUCCESS when the block entity is missing, so the click is consumed without
        // a message.
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof GeothermalBoilerBlockEntity boiler)) {
            return InteractionResult.SUCCESS;
        }
        List<Component> lines = new ArrayList<>();
        boiler.addInfo(lines);
        // Relies on addInfo adding at least two lines: the heat line first and the tank line
        // second.
        player.sendOverlayMessage(Component.empty().append(lines.getFirst()).append(" / ").append(lines.get(1)));
        return InteractionResult.SUCCESS;
    }
}
