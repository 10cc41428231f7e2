// Stand-in for the host: one permission a player or command source may hold.
package net.minecraft.server.permissions;

public record Permission(String id, int level) {
}
