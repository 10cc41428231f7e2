// Stand-in for the host: the kinds of attack swing.
package net.minecraft.world.item;

public enum SwingAnimationType {
    NONE, WHACK, STAB
}
