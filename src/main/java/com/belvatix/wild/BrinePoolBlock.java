/*
 * Models a brine pool with block state alone. BRINE holds 0 to MAX levels, and random ticks add a
 * level back one time in REFILL_ONE_IN while the pool is below MAX. A click with a fluid container
 * pours salt water into it: useItemOn sizes the pour with a simulated insert in room and fills a
 * temporary tank from pool with that many levels. The container then draws from that tank, and
 * BRINE drops by the levels it took, rounded up.
 */
package com.belvatix.wild;

import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * A shallow brine pool, not a fluid block: it holds up to {@link #MAX} levels of brine, refills
 * at random ticks, and dispenses salt water into a held fluid container on interaction.
 */
public class BrinePoolBlock extends Block {

    public static final int MAX = 3;
    /** Salt water in mB per brine level. */
    public static final int MB_PER_LEVEL = 1000;
    /** One random tick in this many refills a level. */
    public static final int REFILL_ONE_IN = 4;

    public static final IntegerProperty BRINE = IntegerProperty.create("brine", 0, MAX);

    public BrinePoolBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is full, but getStateForPlacement sets player-placed pools to dry.
        registerDefaultState(stateDefinition.any().setValue(BRINE, MAX));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BRINE);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Full pools get no random ticks at all; randomTick still checks the bound itself.
        return state.getValue(BRINE) < MAX;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(BRINE) < MAX && random.nextInt(REFILL_ONE_IN) == 0) {
            level.setBlock(pos, state.setValue(BRINE, state.getValue(BRINE) + 1), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            // The client only predicts here: it reports success when the held item exposes a fluid
            // handler and changes nothing.
            return ItemAccess.forPlayerInteraction(player, hand).getCapability(Capabilities.Fluid.ITEM) != null
                    ? InteractionResult.SUCCESS : InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // oneByOne makes the handler act on a single item of the held stack.
        ResourceHandler<FluidResource> held = ItemAccess.forPlayerInteraction(player, hand).oneByOne()
                .getCapability(Capabilities.Fluid.ITEM);
        if (held == null) return InteractionResult.TRY_WITH_EMPTY_HAND;
        int brine = state.getValue(BRINE);
        if (brine <= 0) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.brine_pool_low"));
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Integer division drops part levels, so a container with room for less than 1000 mB gets
        // offer 0 and the click passes; with brine 2 and room 3000, offer is 2.
        int offer = Math.min(brine, room(held) / MB_PER_LEVEL);
        if (offer <= 0) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // What is left in the temporary pool tank shows how much the container took.
        FluidTank pool = pool(offer);
        if (!FluidUtil.interactWithFluidHandler(player, hand, pos, pool, null)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Example: offer 2 gives a 2000 mB tank; if 800 mB remain, taken is 1200, which rounds up
        // to two levels and leaves brine 0.
        int taken = offer * MB_PER_LEVEL - pool.amount();
        level.setBlock(pos, state.setValue(BRINE,
                Math.max(0, brine - (taken + MB_PER_LEVEL - 1) / MB_PER_LEVEL)), Block.UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BRINE, 0); // placed pools start dry
    }

    private static int room(ResourceHandler<FluidResource> held) {
        // The transaction closes without a commit, so the trial insert is rolled back and only its
        // returned amount is used.
        try (Transaction simulate = Transaction.open(null)) {
            // 3000 equals MAX * MB_PER_LEVEL, the most a full pool can offer.
            return held.insert(FluidResource.of(ModFluids.get(FluidKind.SALT_WATER)),
                    3000, simulate);
        }
    }

    /**
     * Builds a standalone tank that takes only salt water and holds brine levels of it, up to 3000
     * mB, with a no-op change callback.
     */
    public static FluidTank pool(int brine) {
        FluidTank pool = new FluidTank(3000,
                fluid -> fluid.isSame(ModFluids.get(FluidKind.SALT_WATER)), false, true, () -> {});
        pool.setContents(ModFluids.get(FluidKind.SALT_WATER), brine * MB_PER_LEVEL);
        return pool;
    }
}
