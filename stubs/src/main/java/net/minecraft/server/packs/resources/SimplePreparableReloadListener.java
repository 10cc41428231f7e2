// Stand-in for the host: SimplePreparableReloadListener, written from the mod's calls.
package net.minecraft.server.packs.resources;

public class SimplePreparableReloadListener<T> {
}
