// Stand-in for the host: IClientItemExtensions, written from the mod's calls.
package net.neoforged.neoforge.client.extensions.common;

public class IClientItemExtensions {
}
