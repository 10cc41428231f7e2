package com.belvatix.client;

import com.belvatix.lib.util.WorldId;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The current world's identity. Singleplayer uses the save folder name
 * and the overworld seed; multiplayer identifies the remote by its
 * address and whether it is a LAN server.
 */
public final class WorldKeys {

    private WorldKeys() {
    }

    public static WorldId of(Minecraft mc) {
        // Non-null whenever this client hosts the world itself, including one opened to LAN.
        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null) {
            // Resolving and normalizing first gives the real folder name; getFileName is null only
            // for a root path.
            Path levelName = server.getWorldPath(LevelResource.ROOT)
                    .toAbsolutePath().normalize().getFileName();
            return WorldId.singleplayer(
                    levelName == null ? null : levelName.toString(), server.overworld().getSeed());
        }
        ServerData remote = mc.getCurrentServer();
        // With no server data the remote key falls back to a null address and non-LAN.
        return remote == null ? WorldId.remote(null, false) : WorldId.remote(remote.ip, remote.isLan());
    }

    /** File key of the current world. */
    public static String fileKey(Minecraft mc) {
        return of(mc).fileKey();
    }
}
