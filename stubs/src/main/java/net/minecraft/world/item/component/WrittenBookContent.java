// Stand-in for the host: WrittenBookContent, written from the mod's calls.
package net.minecraft.world.item.component;

public class WrittenBookContent {
}
