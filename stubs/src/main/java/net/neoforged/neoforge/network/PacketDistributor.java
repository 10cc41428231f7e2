// Stand-in for the host: sends payloads from the server to players (in-process: to the client part when it runs).
package net.neoforged.neoforge.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload p : payloads) send(player, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) for (ServerPlayer player : server.getPlayerList().getPlayers()) sendToPlayer(player, payload, payloads);
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players())
            if (player != excluded && player.distanceToSqr(x, y, z) < radius * radius) sendToPlayer(player, payload, payloads);
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        // The chunk is ignored and every player in the level gets the payloads, unlike NeoForge,
        // which sends only to players tracking that chunk.
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof ServerLevel level)
            for (ServerPlayer player : level.players()) sendToPlayer(player, payload, payloads);
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Nothing is sent unless the client dist runs, unlike NeoForge, which writes to the
        // player's connection.
        if (FMLEnvironment.getDist().isClient()) NetworkRegistry.deliver(payload, player, true);
    }

    private PacketDistributor() {}
}
