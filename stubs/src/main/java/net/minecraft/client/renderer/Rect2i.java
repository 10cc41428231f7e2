// Stand-in for the host: Rect2i, written from the mod's calls.
package net.minecraft.client.renderer;

public class Rect2i {
}
