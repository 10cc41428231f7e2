// Stand-in for the host: ItemFrame, written from the mod's calls.
package net.minecraft.world.entity.decoration;

public class ItemFrame {
}
