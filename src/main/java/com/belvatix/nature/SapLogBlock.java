/*
 * A rotatable log with a boolean sap state. Random ticks on empty upright logs set it, one time in
 * ten. Using a tree tap on a full log clears it server-side, pops one or two of the block's sap
 * item from the clicked face, plays a sound and damages the tap. The sap item comes from a
 * supplier, which defaults to sugarwood sap.
 */
package com.belvatix.nature;

import com.belvatix.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * An upright log that slowly fills with {@linkplain #SAP sap}, harvested with a
 * {@link com.belvatix.registry.ModItems#TREETAP tree tap}. Once tapped it refills
 * through random ticks.
 */
public class SapLogBlock extends RotatedPillarBlock {
	/** Whether this log has sap ready to tap. */
	public static final BooleanProperty SAP = BooleanProperty.create("sap");

	/** One in this many random ticks refills the sap. */
	private static final int REGROW_CHANCE = 10;

	/**
	 * Resolved on each sap() call, so the item need not exist yet when the block is constructed.
	 */
	private final Supplier<? extends Item> sap;

	public SapLogBlock(BlockBehaviour.Properties properties) {
		this(properties, NatureBlocks.SUGARWOOD_SAP);
	}

	public SapLogBlock(BlockBehaviour.Properties properties, Supplier<? extends Item> sap) {
		super(properties);
		this.sap = sap;
		// New logs start empty. SAP must already be in the state definition, which
		// createBlockStateDefinition provides.
		registerDefaultState(defaultBlockState().setValue(SAP, false));
	}

	/** This block's sap item. */
	public Item sap() {
		return sap.get();
	}

	@Override
	protected InteractionResult useItemOn(
			ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
			BlockHitResult hitResult) {
		// Other items, or a log with no sap, fall through with TRY_WITH_EMPTY_HAND so the normal
		// hand interaction still happens.
		if (stack.is(ModItems.TREETAP.get()) && state.getValue(SAP)) {
			// Only the server changes the block and spawns items; the client still returns SUCCESS
			// so the hand swings.
			if (!level.isClientSide()) {
				tap(level, pos, state, hitResult.getDirection());
				// The damage goes to the slot of the hand that was used.
				stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
			}
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	/** Drains the sap and drops it out of {@code face}. */
	public static void tap(Level level, BlockPos pos, BlockState state, Direction face) {
		// The cast below assumes the state belongs to a SapLogBlock; any other block throws
		// ClassCastException. UPDATE_ALL notifies both neighbors and clients.
		level.setBlock(pos, state.setValue(SAP, false), Block.UPDATE_ALL);
		popResourceFromFace(
				level,
				pos,
				face,
				new ItemStack(((SapLogBlock) state.getBlock()).sap(), 1 + level.getRandom().nextInt(2)));
		// A null player means the user hears the sound too.
		level.playSound(null, pos, SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.BLOCKS, 1.0F, 1.2F);
	}

	@Override
	protected boolean isRandomlyTicking(BlockState state) {
		// Full logs and sideways logs take no random ticks, so only upright logs ever refill.
		return !state.getValue(SAP) && state.getValue(AXIS) == Direction.Axis.Y;
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		if (random.nextInt(REGROW_CHANCE) == 0) {
			// UPDATE_CLIENTS sends the change to clients without neighbor updates.
			level.setBlock(pos, state.setValue(SAP, true), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// The super call adds AXIS, which isRandomlyTicking reads.
		super.createBlockStateDefinition(builder);
		builder.add(SAP);
	}
}
