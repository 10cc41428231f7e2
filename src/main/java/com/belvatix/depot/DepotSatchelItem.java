package com.belvatix.depot;

import com.belvatix.energy.VoltageTier;
import com.belvatix.item.BatteryItem;
import com.belvatix.lib.Operators;
import com.belvatix.wireless.WirelessGrid;

import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** The portable desk — a battery item that opens a depot menu from the hand.
    The first use claims it for the holder; afterwards only the same grid owner,
    the claiming player or an operator may open it. Its reach is capped by its tier,
    and every use of the connection draws from its stored energy. */
public class DepotSatchelItem extends BatteryItem {
	public final DepotTier reach;

	public DepotSatchelItem(Properties properties, VoltageTier tier, long capacity, DepotTier reach) {
		super(properties, tier, capacity);
		this.reach = reach;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Everything happens on the server; the client only returns SUCCESS.
		if (player instanceof ServerPlayer sp) {
			ItemStack stack = player.getItemInHand(hand);
			// The slot is sent to the client in the open buffer and fixes the anchor to this exact
			// inventory position.
			int slot = hand == InteractionHand.OFF_HAND
					? Inventory.SLOT_OFFHAND : player.getInventory().getSelectedSlot();
			Anchor anchor = new Anchor(sp, stack, slot);
			// Claiming comes before the permission check, so the first holder passes as the
			// claiming player.
			if (owner(stack).isEmpty()) {
				anchor.claim();
			}
			if (!anchor.mayUse(sp)) {
				sp.sendOverlayMessage(Component.translatable("message.belvatix.depot_satchel_not_yours",
						ownerName(stack)));
				return InteractionResult.FAIL;
			}
			// The client menu is built from the slot written here, while the server menu gets the
			// live anchor.
			sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new SatchelMenu(id, inv, anchor),
					stack.getHoverName()), buf -> buf.writeVarInt(slot));
		}
		return InteractionResult.SUCCESS;
	}

	// --- custom data accessors ---

	private static CompoundTag data(ItemStack stack) {
		// copyTag gives a detached tag, so reads never change the stack and edits take effect only
		// through edit().
		return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}

	/**
	 * This is a read-modify-write that replaces the whole custom data component with the changed
	 * copy.
	 */
	private static void edit(ItemStack stack, Consumer<CompoundTag> change) {
		CompoundTag tag = data(stack);
		change.accept(tag);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	public static String owner(ItemStack stack) {
		// An empty string means the satchel is unclaimed.
		return data(stack).getStringOr("depot_owner", "");
	}

	public static String ownerName(ItemStack stack) {
		return data(stack).getStringOr("depot_owner_name", "");
	}

	public static int channel(ItemStack stack) {
		return data(stack).getIntOr("depot_channel", 0);
	}

	/** The UUID of the player who claimed the satchel, or null when unset or malformed. */
	static @Nullable UUID placer(ItemStack stack) {
		// A missing or malformed UUID gives null, so a bad tag never throws out of key() or
		// mayUse().
		String raw = data(stack).getStringOr("depot_placer", "");
		try {
			return raw.isEmpty() ? null : UUID.fromString(raw);
		} catch (IllegalArgumentException notAUuid) {
			return null;
		}
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context,
			TooltipDisplay tooltipDisplay, Consumer<Component> tooltipAdder, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
		// For reach HV the key is "tooltip.belvatix.depot_satchel_reach_hv".
		tooltipAdder.accept(Component.translatable("tooltip.belvatix.depot_satchel_reach_"
				+ reach.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.GRAY));
		if (!owner(stack).isEmpty()) {
			tooltipAdder.accept(Component.translatable("tooltip.belvatix.depot_satchel_owner",
					ownerName(stack), channel(stack)).withStyle(ChatFormatting.GRAY));
		}
	}

	/** The held desk's live face — anchored to the holder's position and valid
	    only while the same stack stays in the same inventory slot. */
	public static final class Anchor implements DepotAnchor {
		private final ServerPlayer holder;
		/**
		 * The exact stack instance is kept; stillThere compares by identity.
		 */
		private final ItemStack stack;
		private final int slot;
		/**
		 * owed is energy already spent but not yet written to the stack, and ticks counts
		 * successful draws.
		 */
		private long owed;
		private int ticks;

		public Anchor(ServerPlayer holder, ItemStack stack, int slot) {
			this.holder = holder;
			this.stack = stack;
			this.slot = slot;
		}

		public int slot() {
			return slot;
		}

		/** Binds the satchel to the holder's grid owner, name and UUID. */
		public void claim() {
			// Any earlier owner, name and placer are overwritten.
			edit(stack, tag -> {
				tag.putString("depot_owner", WirelessGrid.ownerOf(holder));
				tag.putString("depot_owner_name", holder.getGameProfile().name());
				tag.putString("depot_placer", holder.getUUID().toString());
			});
		}

		// --- the anchor contract ---

		@Override
		public @Nullable ServerLevel anchorLevel() {
			return holder.level();
		}

		@Override
		public BlockPos anchorPos() {
			return holder.blockPosition();
		}

		@Override
		public DepotChannel key() {
			// The key is rebuilt from the stack on every call, so a channel change applies at
			// once.
			return new DepotChannel(
					DepotTag.ownerKey(holder.level().getScoreboard(),
							owner(stack), placer(stack), ownerName(stack)),
					channel(stack));
		}

		@Override
		public boolean mayUse(ServerPlayer player) {
			String owner = owner(stack);
			// an unclaimed satchel is usable by nobody
			return !owner.isEmpty() && (key().owner().equals(WirelessGrid.ownerOf(player)) // same grid owner
					|| player.getUUID().equals(placer(stack)) // or the player who claimed it
					|| Operators.isOperator(player)); // or a server operator
		}

		@Override
		public boolean stillThere(Player player) {
			// Moving the stack to another slot, or any copy of it, ends the anchor.
			return player == holder && holder.isAlive()
					&& holder.getInventory().getItem(slot) == stack
					&& stack.getItem() instanceof DepotSatchelItem;
		}

		@Override
		public boolean draw(int transfers) {
			if (!(stack.getItem() instanceof DepotSatchelItem item)) {
				return false;
			}
			// one unit per call plus one per eight links; refuse once the
			// stored energy can no longer cover what is owed
			long cost = 1 + transfers / 8;
			// Available energy is stored minus owed. With 100 stored and 95 owed, a draw of 12
			// links costs 2 and succeeds, and the next draw of 8 costs 2 against 3 left and also
			// succeeds.
			if (item.energy(stack) - owed < cost) {
				settle();
				return false;
			}
			owed += cost;
			if (++ticks % 20 == 0) {
				// write the accrued cost back into the stack every 20 draws
				settle();
			}
			return true;
		}

		/** Flush the accrued draw into the stack's stored energy. */
		void settle() {
			// owed is cleared even when the stack no longer holds a satchel, so the debt is
			// dropped, not carried.
			if (owed > 0 && stack.getItem() instanceof DepotSatchelItem item) {
				item.setEnergy(stack, item.energy(stack) - owed);
			}
			owed = 0;
		}

		@Override
		public void setChannel(int channel) {
			// A value of -5 is stored as 0, and 1500 as 999.
			edit(stack, tag -> tag.putInt("depot_channel", Math.clamp(channel, 0, 999)));
		}

		@Override
		public DepotTier reachCap() {
			// A stack that is no longer a satchel falls back to the lowest reach.
			return stack.getItem() instanceof DepotSatchelItem item ? item.reach : DepotTier.LV;
		}
	}
}
