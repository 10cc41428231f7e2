// Stand-in for the host: ClientAsset, written from the mod's calls.
package net.minecraft.core;

public class ClientAsset {
}
