// Stand-in for the host: ItemStackTemplate, written from the mod's calls.
package net.minecraft.world.item;

public class ItemStackTemplate {
}
