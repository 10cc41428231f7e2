/*
 * Both packets carry an optional recipe id over one channel. Knapping.choose handles Choose on the
 * server and always answers with ArmedSync, and rearm and dimension changes also send ArmedSync.
 */
package com.belvatix.knapping;

import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** Knapping packets: the menu sends the chosen recipe, the server answers with what is armed. */
public final class KnappingNet {
    /**
     * An empty id asks the server to disarm; a present id arms only if it resolves to a knapping
     * recipe the player can knap.
     */
    public record Choose(Optional<Identifier> recipe) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Choose> CODEC =
                ByteBufCodecs.optional(Identifier.STREAM_CODEC).cast().map(Choose::new, Choose::recipe);
    }

    /** The owner's armed recipe id as the server holds it. */
    public record ArmedSync(Optional<Identifier> recipe) {
        /**
         * Empty when nothing is armed, such as after a datapack reload leaves the armed id
         * unresolved.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArmedSync> CODEC =
                ByteBufCodecs.optional(Identifier.STREAM_CODEC).cast().map(ArmedSync::new, ArmedSync::recipe);
    }

    public static final Channel CHANNEL = Channel.create("belvatix", "1");

    /** Rate limit for recipe choices. */
    public static final int RATE = 6;

    /**
     * Choices go through a rate limit of RATE and a validator that returns a reason string for
     * spectators before reaching Knapping.choose.
     */
    public static final Message<Choose> CHOOSE = CHANNEL.toServer("knapping_choose", Choose.CODEC,
                    (player, choose) -> Knapping.choose(player, choose.recipe()))
            .validate(Validators.rateLimit(RATE))
            .validate((player, choose) -> player.isSpectator() ? "spectator" : null);

    public static final Message<ArmedSync> ARMED = CHANNEL.toClient("knapping_armed", ArmedSync.CODEC);

    private KnappingNet() {}
}
