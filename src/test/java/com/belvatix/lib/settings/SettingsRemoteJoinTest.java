package com.belvatix.lib.settings;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TechyConfig;

import org.junit.jupiter.api.Test;

/** A player who joins as a remote one is sent the server's settings through the values message; back on the local connection, none. */
class SettingsRemoteJoinTest {
    @Test
    void remoteJoinSendsTheValues() {
        Setting<?> speed = TechyConfig.SETTINGS.settings().getFirst();
        try {
            String out = run("join remote");
            assertTrue(out.contains("[net] belvatix:settings_values to the client"), out);
            assertTrue(speed.isRemote(), out);
        } finally {
            String out = run("join local");
            assertFalse(out.contains("[net]"), out);
            assertFalse(speed.isRemote(), out);
        }
    }
}
