package com.belvatix.tidy;

import com.belvatix.BelvaTix;
import com.belvatix.storage.CrateMenu;
import com.belvatix.storage.Nesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.ShulkerBoxSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

/**
 * Sorts storage slots in place, keeping each slot's item kinds and total counts the same; any slot
 * that refuses or loses items undoes the whole group.
 */
public final class ContainerSorter {
	static final int MIN_STORAGE = 9;

	public enum Section { CONTAINER, PLAYER }

	private ContainerSorter() {}

	/**
	 * A container group is at least {@link #MIN_STORAGE} plain slots over one
	 * storage; a player group is the main rows of the player's inventory.
	 */
	public static List<List<Slot>> groups(final AbstractContainerMenu menu, final Player player, final Section section) {
		final var groups = new ArrayList<List<Slot>>();

		if (section == Section.PLAYER) {
			// The player's rows are only sorted inside menus whose type is in the minecraft or
			// belvatix namespace, or whose type key cannot be looked up.
			if (!ownMenu(menu)) return groups;

			final var main = new ArrayList<Slot>();
			for (final var slot : menu.slots) {
				if (slot.container == player.getInventory()
						&& slot.getContainerSlot() >= Inventory.getSelectionSize()
						&& slot.getContainerSlot() < 36) {
					main.add(slot);
				}
			}

			if (!main.isEmpty()) groups.add(main);
			return groups;
		}

		if (!storageMenu(menu)) return groups;

		// Insertion order keeps groups in the order their storages first appear in the menu.
		final var byStorage = new LinkedHashMap<Object, List<Slot>>();
		// A storage stays sortable only if every slot over it is plain; one odd slot excludes the
		// whole storage.
		final var plain = new IdentityHashMap<Object, Boolean>();

		for (final var slot : menu.slots) {
			if (slot.container == player.getInventory()) continue;
			// Handler slots are grouped by their resource handler, not by their container.
			final var storage =
					slot instanceof ResourceHandlerSlot handler
					? handler.getResourceHandler() : (Object) slot.container;

			byStorage.computeIfAbsent(storage, _k -> new ArrayList<>()).add(slot);
			plain.merge(storage, plainSlot(slot), Boolean::logicalAnd);
		}

		for (final var entry : byStorage.entrySet()) {
			if (entry.getValue().size() >= MIN_STORAGE && plain.get(entry.getKey())) {
				groups.add(entry.getValue());
			}
		}

		return groups;
	}

	/** The open menu holds storage, not somebody working. */
	static boolean storageMenu(final AbstractContainerMenu menu) {
		// Only ChestMenu itself matches; subclasses fall through to the namespace check below.
		if (menu.getClass() == ChestMenu.class
				|| menu instanceof ShulkerBoxMenu
				|| menu instanceof DispenserMenu
				|| menu instanceof CrateMenu) {
			return true;
		}

		final Identifier type;
		try {
			type = BuiltInRegistries.MENU.getKey(menu.getType());
		} catch (final UnsupportedOperationException _gametest) {
			return false;
		}

		// Other mods' menus count as storage; vanilla and belvatix menus not listed above do
		// not.
		return type != null && !type.getNamespace().equals("minecraft")
				&& !type.getNamespace().equals("belvatix");
	}

	/** Exactly a bare slot type – a subclass may restrict or compute its index. */
	static boolean plainSlot(final Slot slot) {
		final Class<?> type = slot.getClass();

		return (type == Slot.class
				|| type == ShulkerBoxSlot.class
				|| type == ResourceHandlerSlot.class
				|| type == Nesting.StorageSlot.class)
				&& !(slot.container instanceof CraftingContainer)
				&& !(slot.container instanceof ResultContainer)
				&& !(slot.container instanceof MerchantContainer);
	}

	/** @return true if anything in a sortable group moved */
	public static boolean sort(final AbstractContainerMenu menu, final Player player, final Section section) {
		boolean moved = false;

		for (final var group : groups(menu, player, section)) {
			moved |= sortGroup(group, player);
		}
		// Changes are only broadcast when a slot was rewritten.
		if (moved) menu.broadcastChanges();
		return moved;
	}

	/** By the item's registry id, then plain before changed, then name and components. */
	public static final Comparator<ItemStack> ORDER = Comparator
			.<ItemStack>comparingInt(stack -> BuiltInRegistries.ITEM.getId(stack.getItem()))
			.thenComparing(stack -> !stack.getComponentsPatch().isEmpty())
			.thenComparing(stack -> stack.getHoverName().getString())
			.thenComparing(stack -> stack.getComponentsPatch().toString());

	static boolean sortGroup(final List<Slot> group, final Player player) {
		final var movable = new ArrayList<Slot>();
		for (final var slot : group) {
			// Locked or inactive slots keep their items and receive none.
			if (slot.mayPickup(player) && slot.isActive()) movable.add(slot);
		}
		if (movable.isEmpty()) return false;

		final var before = new ItemStack[movable.size()];
		final var kinds = new ArrayList<ItemStack>();
		// Totals are long so summing many stacks cannot overflow.
		final var totals = new ArrayList<long[]>();

		for (int i = 0; i < before.length; i++) {
			final var stack = movable.get(i).getItem().copy();
			before[i] = stack;
			if (stack.isEmpty()) continue;

			final var kind = indexOf(kinds, stack);
			if (kind < 0) {
				kinds.add(stack.copyWithCount(1));
				totals.add(new long[] { stack.getCount() });
			} else {
				totals.get(kind)[0] += stack.getCount();
			}
		}

		final var order = new Integer[kinds.size()];
		for (int i = 0; i < order.length; i++) order[i] = i;
		// Indices are sorted rather than kinds, so kinds and totals stay aligned.
		Arrays.sort(order, (a, b) -> ORDER.compare(kinds.get(a), kinds.get(b)));

		final var after = new ItemStack[movable.size()];
		Arrays.fill(after, ItemStack.EMPTY);

		for (final int kind : order) {
			final var proto = kinds.get(kind);
			long left = totals.get(kind)[0];

			// Each kind fills the first free slots in order. For example, 100 of an item whose
			// limit is 64 becomes 64 in one slot and 36 in the next.
			for (int i = 0; i < after.length && left > 0; i++) {
				final Slot slot = movable.get(i);

				if (!after[i].isEmpty() || !slot.mayPlace(proto)) continue;
				// Zero room means this slot takes none of this item.
				final int room = slot.getMaxStackSize(proto);

				if (room > 0) {
					final var put = (int) Math.min(left, room);
					after[i] = proto.copyWithCount(put);
					left -= put;
				}
			}

			// This returns before any slot is written, so the group is left untouched.
			if (left > 0) return false; // the slots cannot hold the group as it was
		}

		boolean changed = false;
		// If every slot already matches, nothing is written.
		for (int i = 0; i < after.length && !changed; i++) {
			changed = !ItemStack.matches(before[i], after[i]);
		}
		if (!changed) return false;

		// All or nothing: a slot that throws undoes every change.
		try {
			for (int i = 0; i < after.length; i++) movable.get(i).set(after[i]);
		} catch (final RuntimeException e) {
			// The copies taken before the write are put back.
			for (int i = 0; i < before.length; i++) movable.get(i).set(before[i]);
			BelvaTix.LOGGER
					.warn("Sorting a container was undone: a slot refused what it was given", e);
			return false;
		}

		// A slot may keep less than it was given; if the totals differ, undo.
		if (!sameTotals(before, movable)) {
			for (int i = 0; i < before.length; i++) movable.get(i).set(before[i]);
			BelvaTix.LOGGER
					.warn("Sorting a container was undone: a slot did not keep what it was given");
			return false;
		}

		return true;
	}

	static boolean ownMenu(final AbstractContainerMenu menu) {
		final Identifier type;

		try {
			type = BuiltInRegistries.MENU.getKey(menu.getType());
		} catch (final UnsupportedOperationException _gametest) {
			return true;
		}

		return type != null && (type.getNamespace().equals("minecraft")
				|| type.getNamespace().equals("belvatix"));
	}

	/** Component-aware: one gold apple is not another. */
	private static int indexOf(final List<ItemStack> kinds, final ItemStack stack) {
		for (int i = 0; i < kinds.size(); i++) {
			if (ItemStack.isSameItemSameComponents(kinds.get(i), stack)) return i;
		}
		return -1;
	}

	/** Whether the slots now hold exactly the items that were in them before. */
	private static boolean sameTotals(final ItemStack[] before, final List<Slot> slots) {
		final var kinds = new ArrayList<ItemStack>();
		final var counts = new ArrayList<long[]>();

		for (final var stack : before) add(kinds, counts, stack, 1);
		for (final var slot : slots) add(kinds, counts, slot.getItem(), -1);

		for (final var count : counts) {
			if (count[0] != 0) return false;
		}
		return true;
	}

	private static void add(
			final List<ItemStack> kinds, final List<long[]> counts,
			final ItemStack stack, final int sign) {
		if (stack.isEmpty()) return;

		final var kind = indexOf(kinds, stack);
		if (kind < 0) {
			kinds.add(stack.copyWithCount(1));
			counts.add(new long[] { (long) sign * stack.getCount() });
		} else {
			counts.get(kind)[0] += (long) sign * stack.getCount();
		}
	}
}
