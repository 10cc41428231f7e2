/*
 * Covers sit on one face of one pipe inside a conduit bundle, and this code decides which cover
 * kinds fit which pipe material, finds the cover on a face, and answers whether an item or fluid
 * passes it. use handles a player's click in a fixed priority order: attach, crowbar removal,
 * redstone mode, screwdriver toggle, fluid filter from a held container, tag filter, then item
 * filter. Each server-side edit ends in changed, which refreshes the bundle and the pipes around
 * it. tick runs every INTERVAL game ticks and pulls items or fluid from the neighbouring block
 * into the pipe through conveyor and pump covers.
 */
package com.belvatix.conduit;

import com.belvatix.block.FluidPipeBlock;
import com.belvatix.block.ItemPipeBlock;
import com.belvatix.block.PipeItemHandler;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.cover.Cover;
import com.belvatix.cover.CoverItem;
import com.belvatix.cover.CoverType;
import com.belvatix.cover.TagFilters;
import com.belvatix.fluid.FluidNet;
import com.belvatix.registry.ModItems;
import com.belvatix.tool.ToolTags;
import com.belvatix.tool.ToolWear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * Pipe cover gameplay: attaching and removing covers, filter edits, and the periodic
 * transfer of conveyor and pump covers.
 */
public final class PipeCovers {
	/**
	 * The same value is also handed to the fluid network insert in pump.
	 */
	public static final int INTERVAL = 10;    // ticks between cover transfer pulses
	/**
	 * This is a base count that tick multiplies by the cover type's rate, so a rate of 2 moves up
	 * to 16 items per pulse.
	 */
	public static final int CONVEYOR_ITEMS = 8;
	/**
	 * This is a base amount in millibuckets that tick multiplies by the rate, so a rate of 2
	 * offers up to 1000 per pulse.
	 */
	public static final int PUMP_MB = 500;

	/** Whether a cover of this type bolts onto that pipe material. */
	public static boolean fits(CoverType type, Block pipe) {
		// A shutter fits any pipe, and any kind not listed here fits none.
		return switch (type.kind) {
			case SHUTTER -> true;
			case FLUID_FILTER, FLUID_TAG_FILTER, PUMP -> pipe instanceof FluidPipeBlock;
			case ITEM_FILTER, TAG_FILTER, CONVEYOR -> pipe instanceof ItemPipeBlock;
			default -> false;
		};
	}

	private PipeCovers() {}

	/** The cover on that face, if the bundle there holds one for that pipe. */
	public static @Nullable Cover at(BlockGetter level, BlockPos pos, Block pipe, Direction face) {
		// The result is null when there is no bundle, when the bundle has no covers, or when the
		// cover on that face belongs to a different pipe of the bundle.
		return level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity be
				&& be.anyCover() && be.coverPipe(face) == pipe ? be.cover(face) : null;
	}

	/** Whether a filter cover lets this item through (always true without one). */
	public static boolean allows(@Nullable Cover cover, ItemResource resource) {
		if (cover == null) return true;
		return switch (cover.type.kind) {
			// An item filter with nothing set passes everything; otherwise the comparison with
			// blacklist flips the match, so a whitelist passes matches and a blacklist passes
			// everything else.
			case ITEM_FILTER -> cover.filter == null || cover.passes(resource) != cover.blacklist;
			case TAG_FILTER -> cover.passesTag(resource.typeHolder());
			// A conveyor applies its own filter without the blacklist inversion.
			case CONVEYOR -> cover.passes(resource);
			default -> true;
		};
	}

	/** Whether a cover lets this fluid through (always true without one). */
	public static boolean allows(@Nullable Cover cover, FluidResource resource) {
		// Empty fluid passes any cover.
		if (cover == null || resource.isEmpty()) return true;
		return switch (cover.type.kind) {
			case FLUID_FILTER -> cover.fluid == null || resource.getFluid().isSame(cover.fluid) != cover.blacklist;
			case FLUID_TAG_FILTER -> cover.passesFluidTag(resource.getFluid());
			default -> true;
		};
	}

	/** Whether a shut shutter currently blocks that side. */
	public static boolean shut(@Nullable Cover cover) {
		// On a shutter the importing flag means open, and the screwdriver in use toggles it.
		return cover != null && cover.type.kind == CoverType.SHUTTER && !cover.importing;
	}

	/**
	 * Returns null to let the click fall through to other handling and SUCCESS when the click is
	 * taken; the client returns the same result, but only the server changes state and sends
	 * messages.
	 */
	public static @Nullable InteractionResult use(ItemStack stack, Level level, BlockPos pos,
			Player player, Block pipe, Direction face) {
		Cover cover = at(level, pos, pipe, face);
		// The hand is found by identity with the main-hand stack, so any other stack counts as the
		// off hand.
		InteractionHand hand = player.getItemInHand(InteractionHand.MAIN_HAND) == stack
				? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
		if (cover == null) {
			if (!(stack.getItem() instanceof CoverItem cover_item)) return null;
			if (!fits(cover_item.type, pipe)) {
				if (!level.isClientSide())
					player.sendOverlayMessage(Component.translatable("message.belvatix.pipe_cover_does_not_fit"));
				return InteractionResult.SUCCESS;
			}
			if (!level.isClientSide()) {
				// at() also returns null when the face holds another pipe's cover, so this server
				// check reports the occupied face instead of overwriting it.
				if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity be && be.cover(face) != null) {
					player.sendOverlayMessage(Component.translatable("message.belvatix.pipe_face_covered"));
				} else {
					// The name is read before consume, since consuming the last item can empty the
					// stack.
					Component name = stack.getHoverName();
					Conduits.setCover(level, pos, pipe, face, new Cover(cover_item.type));
					stack.consume(1, player);
					player.sendOverlayMessage(Component.translatable("message.belvatix.cover_attached", name));
				}
			}
			return InteractionResult.SUCCESS;
		}
		if (stack.is(ModItems.CROWBAR.get())) {
			if (!level.isClientSide()) {
				// The removed cover comes back as its item, into the inventory if there is room
				// and otherwise dropped at the pipe.
				ItemStack cover_item = new ItemStack(ModItems.COVERS.get(cover.type).get());
				Conduits.setCover(level, pos, pipe, face, null);
				if (!player.getInventory().add(cover_item)) Block.popResource(level, pos, cover_item);
				ToolWear.use(stack, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
			}
			return InteractionResult.SUCCESS;
		}
		if (stack.is(Items.REDSTONE_TORCH) && cover.isTransfer()) {
			if (!level.isClientSide()) {
				cover.redstone = cover.redstone.next();
				changed(level, pos);
				player.sendOverlayMessage(Component.translatable("message.belvatix.cover_redstone",
						Component.translatable(cover.redstone.translationKey())));
			}
			return InteractionResult.SUCCESS;
		}
		if (stack.is(ToolTags.SCREWDRIVERS) && (cover.isFilter() || cover.type.kind == CoverType.SHUTTER)) {
			if (!level.isClientSide()) {
				boolean shutter = cover.type.kind == CoverType.SHUTTER;
				if (shutter) cover.importing = !cover.importing; else cover.blacklist = !cover.blacklist;
				changed(level, pos);
				ToolWear.use(stack, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
				player.sendOverlayMessage(Component.translatable(shutter
						? (cover.importing ? "message.belvatix.shutter_open" : "message.belvatix.shutter_shut")
						: cover.blacklist ? "message.belvatix.filter_blacklist" : "message.belvatix.filter_whitelist"));
			}
			return InteractionResult.SUCCESS;
		}
		// If the held item has no fluid container capability, the click falls through, and fluid
		// filters never reach the tag or item branches below.
		if (cover.type.kind == CoverType.FLUID_FILTER || cover.type.kind == CoverType.FLUID_TAG_FILTER) {
			ResourceHandler<FluidResource> container = ItemAccess.forPlayerInteraction(player, hand)
					.getCapability(Capabilities.Fluid.ITEM);
			if (container == null) return null;
			if (!level.isClientSide()) {
				// Only the container's first slot is sampled, and an empty container clears the
				// filter.
				FluidResource inside = container.size() > 0 ? container.getResource(0) : FluidResource.EMPTY;
				if (cover.type.kind == CoverType.FLUID_FILTER) {
					cover.fluid = inside.isEmpty() ? null : inside.getFluid();
					player.sendOverlayMessage(cover.fluid == null
							? Component.translatable("message.belvatix.fluid_filter_cleared")
							: Component.translatable("message.belvatix.fluid_filter_set", cover.fluid.getFluidType().getDescription()));
				} else {
					// TagFilters.next is given the current tag, so repeated clicks with the same
					// fluid may step through its tags, and the tag pattern is reset.
					cover.fluidTag = inside.isEmpty() ? null : TagFilters.next(inside.getFluid(), cover.fluidTag);
					cover.setTagPattern(null);
					player.sendOverlayMessage(cover.fluidTag == null
							? Component.translatable("message.belvatix.fluid_tag_filter_cleared")
							: Component.translatable("message.belvatix.fluid_tag_filter_set", "#" + cover.fluidTag.location()));
				}
				changed(level, pos);
			}
			return InteractionResult.SUCCESS;
		}
		// These stacks are not taken as filter samples, so hands, wrenches, covers and conduit
		// blocks keep their normal use.
		if (stack.isEmpty() || stack.getItem() instanceof CoverItem || stack.is(ToolTags.WRENCHES)
				|| stack.getItem() instanceof BlockItem block && Conduits.isConduit(block.getBlock()))
			return null;
		if (cover.type.kind == CoverType.TAG_FILTER) {
			if (!level.isClientSide()) {
				cover.tag = TagFilters.next(stack, cover.tag);
				cover.setTagPattern(null);
				changed(level, pos);
				player.sendOverlayMessage(cover.tag == null ? Component.translatable("message.belvatix.filter_cleared")
						: Component.translatable("message.belvatix.tag_filter_set", "#" + cover.tag.location()));
			}
			return InteractionResult.SUCCESS;
		}
		// Shutters without a screwdriver and pumps take no filter here.
		if (cover.type.kind != CoverType.ITEM_FILTER && cover.type.kind != CoverType.CONVEYOR) return null;
		if (!level.isClientSide()) {
			// setFilterFrom returns the message that is shown to the player.
			Component said = cover.setFilterFrom(stack);
			changed(level, pos);
			player.sendOverlayMessage(said);
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * This marks the bundle's covers as changed and, on a server, refreshes connections and
	 * networks at this position and its six neighbours.
	 */
	private static void changed(Level level, BlockPos pos) {
		if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity be) be.coversChanged();
		if (level instanceof ServerLevel server) PipeSides.refresh(server, pos);
	}

	/** Every {@link #INTERVAL} ticks, runs each attached conveyor or pump cover once. */
	public static void tick(ServerLevel level, ConduitBundleBlockEntity be) {
		// Gating on world time makes every bundle pulse on the same ticks.
		if (level.getGameTime() % INTERVAL != 0) return;
		BlockPos pos = be.getBlockPos();
		for (var entry : be.covers().entrySet()) {
			Direction face = entry.getKey();
			Cover cover = entry.getValue();
			// The pipe the cover sits on decides which transfer applies.
			Block pipe = be.coverPipe(face);
			BlockPos neighbour = pos.relative(face);
			// Redstone gating applies only to transfer covers; the other kinds match neither
			// branch below.
			if (cover.isTransfer() && !cover.mayMove(level, pos)) continue;
			if (cover.type.kind == CoverType.CONVEYOR && pipe instanceof ItemPipeBlock) {
				// The neighbour is asked for its side that faces this pipe, and its items move
				// into this pipe's face handler through the cover's filter.
				ResourceHandler<ItemResource> from = level.getCapability(Capabilities.Item.BLOCK, neighbour, face.getOpposite());
				if (from != null)
					ResourceHandlerUtil.moveStacking(from, new PipeItemHandler(level, pos, face),
							resource -> allows(cover, resource), CONVEYOR_ITEMS * cover.type.rate, null);
			} else if (cover.type.kind == CoverType.PUMP && pipe instanceof FluidPipeBlock fluid_pipe) {
				ResourceHandler<FluidResource> from = level.getCapability(Capabilities.Fluid.BLOCK, neighbour, face.getOpposite());
				if (from != null) pump(level, pos, fluid_pipe, face, from, PUMP_MB * cover.type.rate);
			}
		}
	}

	/**
	 * The network is first asked in a nested transaction that closes without a commit, so it only
	 * measures what would fit. The same amount is then extracted and inserted in the root
	 * transaction, which commits only if both are exact. For example, with a limit of 500 and 300
	 * in the slot, 300 is offered; if the network would take 200, then 200 move; any shortfall
	 * leaves the root uncommitted and nothing moves.
	 */
	private static void pump(ServerLevel level, BlockPos pos, FluidPipeBlock pipe, Direction face,
			ResourceHandler<FluidResource> from, int limit) {
		FluidNet net = FluidNet.get(level);
		for (int i = 0; i < from.size(); i++) {
			FluidResource fluid = from.getResource(i);
			if (fluid.isEmpty()) continue;
			// Only the first non-empty slot is tried per pulse.
			try (var sim = Transaction.openRoot()) {
				int fits;
				try (var check = Transaction.open(sim)) {
					fits = net.insertFromOutside(level, pos, pipe, fluid,
							(int) Math.min(limit, from.getAmountAsLong(i)), face, INTERVAL, check);
				}
				if (fits > 0 && from.extract(i, fluid, fits, sim) == fits
						&& net.insertFromOutside(level, pos, pipe, fluid, fits, face, INTERVAL, sim) == fits)
					sim.commit();
			}
			// The loop ends after the first non-empty slot even if nothing moved.
			return;
		}
	}
}
