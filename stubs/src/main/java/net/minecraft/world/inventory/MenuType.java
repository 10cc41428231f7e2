// Stand-in for the host: MenuType, written from the mod's calls.
package net.minecraft.world.inventory;

public class MenuType<T> {
}
