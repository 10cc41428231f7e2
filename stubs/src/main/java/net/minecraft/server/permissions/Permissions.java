// Stand-in for the host: Permissions, written from the mod's calls.
package net.minecraft.server.permissions;

public class Permissions {
}
