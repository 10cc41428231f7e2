package com.belvatix.lib.settings;

/**
 * When a change to a setting takes effect.
 *
 * <p>Saving writes the new value, and this decides when it is read.
 */
public enum Restart {
    /** Applies immediately when loading and the moment it is changed. */
    NONE,
    /** Applies at startup and when a world is loaded. */
    WORLD,
    /** Only applies when the game starts. */
    GAME;

    /** Does a setting with this rule take effect at {@code moment}? */
    public boolean appliesAt(Moment moment) {
        // NONE applies at every moment, WORLD at STARTUP and WORLD_LOAD, and GAME only at STARTUP.
        // A new constant will not compile without a case here.
        return switch (this) {
            case NONE -> true;
            case WORLD -> moment != Moment.LIVE;
            case GAME -> moment == Moment.STARTUP;
        };
    }

    /** When a change can be picked up. */
    public enum Moment {
        /** The game has started. */
        STARTUP,
        /** A world has just loaded. */
        WORLD_LOAD,
        /** A setting is being saved while the game is running. */
        LIVE
    }
}
