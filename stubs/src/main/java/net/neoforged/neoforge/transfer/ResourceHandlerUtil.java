// Stand-in for the host: ResourceHandlerUtil, written from the mod's calls.
package net.neoforged.neoforge.transfer;

public class ResourceHandlerUtil {
}
