// Stand-in for the host: hands out one stand-in player per level for actions with no real player.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(
            UUID.nameUUIDFromBytes("stand-in fake player".getBytes(java.nio.charset.StandardCharsets.UTF_8)), "[FakePlayer]");
    private static final Map<ServerLevel, FakePlayer> PLAYERS = new WeakHashMap<>();

    public static FakePlayer getMinecraft(ServerLevel level) {
        return PLAYERS.computeIfAbsent(level, l -> new FakePlayer(l, MINECRAFT));
    }

    private FakePlayerFactory() {}
}
