// Stand-in for the host: the animation shown while an item is being used.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, EAT, DRINK, TRIDENT, BRUSH
}
