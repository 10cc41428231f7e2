// Stand-in for the host: MenuProvider, written from the mod's calls.
package net.minecraft.world;

public interface MenuProvider {
}
