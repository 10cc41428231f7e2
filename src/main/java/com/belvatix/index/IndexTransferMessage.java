/*
 * Decodes a client request carrying a container id, a recipe id and a one-set-or-max flag, then
 * runs IndexTransfer.transfer on the server for the player's open menu. The channel registers the
 * server-bound message with its codec, handler, a rate limit and the inReach check. handle
 * resolves the recipe by key and reports any result other than DONE as a translated overlay
 * message.
 */
package com.belvatix.index;

import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

/** Client → server: fill the open container's recipe slots from the player's own inventory.
 *  {@code max} asks for as many sets as fit instead of one. */
public record IndexTransferMessage(int containerId, Identifier recipe, boolean max) {

    /**
     * Fields are written and read in this order, so both sides must share this codec unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, IndexTransferMessage> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, IndexTransferMessage::containerId,
            Identifier.STREAM_CODEC, IndexTransferMessage::recipe,
            ByteBufCodecs.BOOL, IndexTransferMessage::max,
            IndexTransferMessage::new);

    public static final Channel CHANNEL = Channel.create("belvatix", "1");

    /** Rate limited, and only accepted for the player's open, still-valid container. */
    public static final Message<IndexTransferMessage> TRANSFER = CHANNEL
            .toServer("index_transfer", CODEC, IndexTransferMessage::handle)
            .validate(Validators.rateLimit(10))
            .validate(IndexTransferMessage::inReach);

    /** Null to pass, otherwise the reason for refusing the message. */
    public static @Nullable String inReach(ServerPlayer player, IndexTransferMessage message) {
        if (player.isSpectator()) return "spectator";
        // Comparing ids refuses a request meant for a menu the player has since closed or
        // replaced.
        if (player.containerMenu.containerId != message.containerId) return "not the open menu";
        return player.containerMenu.stillValid(player) ? null
                : "the open container is out of reach";
    }

    private static void handle(ServerPlayer player, IndexTransferMessage message) {
        if (!(player.level() instanceof ServerLevel level)) return;
        Optional<RecipeHolder<?>> holder = level.recipeAccess().byKey(
                ResourceKey.create(Registries.RECIPE, message.recipe));
        // An unknown recipe id is dropped silently, without any overlay message.
        if (holder.isEmpty()) return;
        // The menu passed is the same open menu whose id inReach compared.
        IndexTransfer.Result result = IndexTransfer.transfer(player, player.containerMenu, holder.get().value(), message.max);
        if (result != IndexTransfer.Result.DONE) {
            // The key comes from the lowercased constant name, so MISSING gives
            // "index.belvatix.transfer_missing" and every non-DONE Result needs a translation
            // under such a key.
            player.sendOverlayMessage(Component.translatable(
                    "index.belvatix.transfer_" + result.name().toLowerCase(Locale.ROOT)));
        }
    }
}
