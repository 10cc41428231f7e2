package com.belvatix.machine;

/**
 * A machine that runs on steam.
 */
public interface SteamConsumer {

    /** Offers {@code steam} mB to this machine. */
    int acceptSteam(int steam);
}
