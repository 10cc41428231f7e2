package com.belvatix.machine;

import java.util.Locale;

/** Basic processing kinds. */
public enum ProcessKind {
    /**
     * recipeName comes from name(), so renaming a constant changes its recipe name.
     */
    MACERATING,
    COMPRESSING,
    HAMMERING,
    BENDING,
    WIREMILLING;

    /** Lower-case recipe name for this process. */
    public final String recipeName = this.name().toLowerCase(Locale.ROOT);
}
