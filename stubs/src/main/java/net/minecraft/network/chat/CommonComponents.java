// Stand-in for the host: texts shared by many screens.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_BACK = Component.translatable("gui.back");

    private CommonComponents() {}
}
