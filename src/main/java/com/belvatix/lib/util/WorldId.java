package com.belvatix.lib.util;

import com.belvatix.index.RecentList;

import org.jspecify.annotations.Nullable;

/**
 * Which world this is: an identity for per-world index files (so one world
 * never mixes into another's). For singleplayer worlds the seed tells apart a
 * recreated world that reuses the old name.
 */
public record WorldId(String kind, String name) {

    public boolean singleplayer() {
        // The kind "world" is only produced by singleplayer(folder, seed).
        return kind.equals("world");
    }

    public static WorldId singleplayer(@Nullable String folder, long seed) {
        // A null folder falls back to "world". The seed is written in hex, so seed 255 gives
        // "world-ff".
        return new WorldId("world", (folder != null ? folder : "world") + "-" + Long.toHexString(seed));
    }

    /** A remote server, identified by its address. */
    public static WorldId remote(@Nullable String address, boolean lan) {
        if (address == null) return new WorldId("server", "unknown");
        // LAN addresses drop their trailing port.
        String key = lan ? address.replaceFirst(":\\d+$", "") : address;
        return new WorldId(lan ? "lan" : "server", key);
    }

    /** The index key without its {@code .txt} extension. */
    public String fileKey() {
        String full = indexKey();
        // Strips the last four characters, so this relies on RecentList.fileName ending in ".txt".
        return full.substring(0, full.length() - ".txt".length());
    }

    /** The recent-items filename for this world. */
    public String indexKey() {
        return RecentList.fileName(kind, name);
    }
}
