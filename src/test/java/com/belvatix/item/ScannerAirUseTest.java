package com.belvatix.item;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;
import com.belvatix.registry.PowerRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A sneaking right-click in the air with the portable scanner switches its reports to chat. */
class ScannerAirUseTest {
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void sneakingAirUseTogglesChat() {
        String out = run("give belvatix:portable_scanner", "use sneak");
        assertEquals(true, TestHost.player().getMainHandItem().get(PowerRegistry.SCANNER_CHAT.get()), out);
    }
}
