package com.belvatix.pollution;

import com.belvatix.TechyConfig;
import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Sends each player the pollution in their current chunk whenever it changes,
 * and 0 on login. Gated by the {@link TechyConfig#pollutionSmog() option}:
 * while it's off the value sent is always 0.
 */
public final class SmogNet {
    public record Smog(int amount) {
        public static final StreamCodec<ByteBuf, Smog> CODEC =
                ByteBufCodecs.VAR_INT.map(Smog::new, Smog::amount);
    }

    private static final Channel CHANNEL = Channel.create("belvatix", "1");
    public static final Message<Smog> SMOG = CHANNEL.toClient("smog", Smog.CODEC);
    /**
     * Weak keys let players who have left drop out without explicit cleanup.
     */
    private static final Map<ServerPlayer, Integer> SENT = new WeakHashMap<>();

    private SmogNet() {
    }

    public static void register(IEventBus modEventBus) {
        CHANNEL.register(modEventBus);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                // Seeding 0 means a clean chunk sends nothing next cycle; only a non-zero amount
                // triggers an update.
                SENT.put(player, 0); // reset the cached value on login
                SMOG.sendTo(player, new Smog(0));
            }
        });
    }

    /** Tells every player the pollution in their chunk, sending only actual changes. */
    static void tell(ServerLevel level, Pollution pollution) {
        boolean on = TechyConfig.pollutionSmog();
        for (ServerPlayer player : level.players()) {
            // With the option off, every player is told 0 once, which clears their smog, and then
            // nothing more is sent.
            int amount = on ? pollution.amount(ChunkPos.containing(player.blockPosition())) : 0;
            Integer before = SENT.put(player, amount);
            // A player with no cached value always gets a send, even of 0.
            if (before != null && before == amount) continue;
            SMOG.sendTo(player, new Smog(amount));
        }
    }
}
