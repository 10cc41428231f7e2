package com.belvatix.machine;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.drone.RemoteAccess;
import com.belvatix.tool.ToolTags;

import java.util.Locale;

import net.minecraft.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Per-side I/O mode. DEFAULT follows the machine's normal rule; explicit modes override it.
 */
public enum SideMode {
    /**
     * next() cycles in declaration order, and NONE wraps back to DEFAULT. Reordering these changes
     * the cycle.
     */
    DEFAULT,
    INPUT,
    OUTPUT,
    BOTH,
    NONE;

    /**
     * DEFAULT passes both checks. The machine's own rules then decide what actually moves.
     */
    public boolean allowsIn() {
        return this == DEFAULT || this == INPUT || this == BOTH;
    }

    public boolean allowsOut() {
        return this == DEFAULT || this == OUTPUT || this == BOTH;
    }

    public SideMode next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public String translationKey() {
        return "gui.belvatix.side_mode_" + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Sneak + screwdriver on a machine face lets the block use through, unless a cover without
     * transfer modes sits on that face. Skipped during remote probe access.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Checked first so remote probe access never changes the use result.
        if (RemoteAccess.isProbe()) {
            return;
        }
        if (!event.getEntity().isSecondaryUseActive() || !event.getItemStack().is(ToolTags.SCREWDRIVERS)
                || event.getFace() == null) {
            return;
        }
        // A face with no cover, or with a cover that has transfer modes, lets the use through.
        if (event.getLevel().getBlockEntity(event.getPos()) instanceof MachineBlockEntity machine
                && (machine.cover(event.getFace()) == null || machine.cover(event.getFace()).hasTransferModes())) {
            event.setUseBlock(TriState.TRUE);
        }
    }
}
