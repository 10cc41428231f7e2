// Stand-in for the host: UseOnContext, written from the mod's calls.
package net.minecraft.world.item.context;

public class UseOnContext {
}
