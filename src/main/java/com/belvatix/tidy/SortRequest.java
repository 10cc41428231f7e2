/*
 * Carries a client's request to sort either the storage slots of its open menu or its own main
 * inventory rows. The codec writes the menu id as a var-int, then the flag. The SORT message
 * attaches a rate limit, then openMenu, then sortable, and handle passes the flag, turned into a
 * section, to ContainerSorter.sort on the player's current menu.
 */
package com.belvatix.tidy;

import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** Asks the server to sort the container, or the inventory, this player has open. */
public record SortRequest(int containerId, boolean playerInventory) {
	public static final StreamCodec<RegistryFriendlyByteBuf, SortRequest> CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, SortRequest::containerId,
					ByteBufCodecs.BOOL, SortRequest::playerInventory,
					SortRequest::new);

	public static final int RATE = 4;
	public static final Channel CHANNEL = Channel.create("belvatix", "1");

	public static final Message<SortRequest> SORT = CHANNEL
			.toServer("sort_container", CODEC, SortRequest::handle)
			.validate(Validators.rateLimit(RATE))
			.validate(SortRequest::openMenu)
			.validate(SortRequest::sortable);

	public ContainerSorter.Section section() {
		return playerInventory ? ContainerSorter.Section.PLAYER : ContainerSorter.Section.CONTAINER;
	}

	/**
	 * Returns a reason to refuse, or null to accept. A request is accepted only when it names the
	 * menu the server has open and that menu is still valid for the player.
	 */
	static @Nullable String openMenu(final ServerPlayer player, final SortRequest request) {
		if (player.isSpectator()) return "spectator";
		return player.containerMenu.containerId != request.containerId() ? "not the open container"
				: player.containerMenu.stillValid(player) ? null
				: "the open container is out of reach";
	}

	/**
	 * Asks the same grouping that sort uses, so a menu with no groups for the chosen section is
	 * refused.
	 */
	static @Nullable String sortable(final ServerPlayer player, final SortRequest request) {
		return ContainerSorter.groups(player.containerMenu, player, request.section()).isEmpty()
				? "nothing here may be sorted" : null;
	}

	/**
	 * Uses player.containerMenu, not the id in the request, and ignores whether anything moved.
	 */
	private static void handle(final ServerPlayer player, final SortRequest request) {
		ContainerSorter.sort(player.containerMenu, player, request.section());
	}
}
