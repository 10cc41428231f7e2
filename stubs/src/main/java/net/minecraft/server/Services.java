// Stand-in for the host: the server's services (name cache).
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdResolver;

public class Services {
    private final UserNameToIdResolver nameToIdCache = new UserNameToIdResolver();

    public UserNameToIdResolver nameToIdCache() {
        return nameToIdCache;
    }
}
