package com.belvatix.conduit;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A cover fitted on a pipe by hand is named in the message, though the hand holding it is emptied. */
@ExtendWith(KeptPockets.class)
class PipeCoverMessageTest {
    @Test
    void theLastCoverFittedIsNamed() {
        String out = run("setblock 35000 70 0 belvatix:item_pipe", "give belvatix:conveyor_cover", "use 35000 70 0 east");
        assertTrue(out.contains("[overlay] Conveyor Cover attached"), out);
    }
}
