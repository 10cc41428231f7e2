// Stand-in for the host: the modifier key a mapping needs held.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyModifier {
    CONTROL, SHIFT, ALT, NONE;

    public boolean isActive(KeyConflictContext context) {
        Minecraft mc = Minecraft.getInstance();
        return switch (this) {
            case CONTROL -> mc.hasControlDown();
            case SHIFT -> mc.hasShiftDown();
            case ALT -> mc.hasAltDown();
            case NONE -> true;
        };
    }
}
