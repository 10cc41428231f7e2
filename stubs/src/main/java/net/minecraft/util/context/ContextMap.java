// Stand-in for the host: ContextMap, written from the mod's calls.
package net.minecraft.util.context;

public class ContextMap {
}
