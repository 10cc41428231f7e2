// Stand-in for the host: ClientLevel, written from the mod's calls.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
