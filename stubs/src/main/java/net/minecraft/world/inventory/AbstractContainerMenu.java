// Stand-in for the host: AbstractContainerMenu, written from the mod's calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
