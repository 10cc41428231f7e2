package com.belvatix.multiblock;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A block entity that is a multiblock controller and delegates its structure logic to a
 * {@link MultiblockController}.
 */
public interface MultiblockControllerEntity {
    /** The controller's structure logic. */
    MultiblockController structure();

    /** Checks the controller's structure. */
    void checkStructure();

    /** The controller's status text, or null when there is none. */
    default @Nullable Component status() {
        // Implementations without status text need not override this.
        return null;
    }
}
