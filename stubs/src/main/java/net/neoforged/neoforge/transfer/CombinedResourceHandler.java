// Stand-in for the host: CombinedResourceHandler, written from the mod's calls.
package net.neoforged.neoforge.transfer;

public class CombinedResourceHandler {
}
