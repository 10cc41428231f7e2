package com.belvatix.lib.settings;

/**
 * Who a setting belongs to.
 */
public enum Scope {
    /** Belongs to this machine and is not synced. */
    CLIENT(false, true),
    /** Its own copy for every world. */
    CLIENT_PER_WORLD(false, true),
    /** Exists on both sides and is not synced. */
    COMMON(false, false),
    /** Kept on the server and sent to the clients. */
    SERVER(true, false);

    private final boolean synced;
    private final boolean clientOnly;

    /**
     * SERVER is the only synced scope. CLIENT and CLIENT_PER_WORLD have the same flags, so these
     * two methods cannot tell them apart.
     */
    Scope(boolean synced, boolean clientOnly) {
        this.synced = synced;
        this.clientOnly = clientOnly;
    }

    /** Does the server overrule the client for a file with this scope? */
    public boolean synced() {
        return synced;
    }

    /** {@code true} for a file that only ever exists on the client. */
    public boolean clientOnly() {
        return clientOnly;
    }
}
