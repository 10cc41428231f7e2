package com.belvatix.compat;

import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Placeholder for capability registrations that are not available yet; it currently registers nothing.
 */
final class CapabilityGaps {
    /**
     * Called from registerCapabilities; the event goes unused.
     */
    static void register(RegisterCapabilitiesEvent event) {
        // Nothing to register yet.
    }

    private CapabilityGaps() {}
}
