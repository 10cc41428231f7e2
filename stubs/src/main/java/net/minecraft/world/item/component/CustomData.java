// Stand-in for the host: CustomData, written from the mod's calls.
package net.minecraft.world.item.component;

public class CustomData {
}
