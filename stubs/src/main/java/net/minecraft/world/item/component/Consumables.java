// Stand-in for the host: Consumables, written from the mod's calls.
package net.minecraft.world.item.component;

public class Consumables {
}
