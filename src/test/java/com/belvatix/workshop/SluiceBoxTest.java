package com.belvatix.workshop;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import org.junit.jupiter.api.Test;

/** A sluice box fed by water beside it washes auriferous gravel into gold, taken with an empty hand. */
class SluiceBoxTest {
    @Test
    void streamFedSluiceWashesGravelIntoGold() {
        String out = run("setblock 400 64 0 belvatix:sluice_box", "setblock 401 64 0 minecraft:water",
                "give belvatix:auriferous_gravel 4", "use 400 64 0 up", "tick step 300", "data get block 400 64 0");
        assertTrue(out.contains("{id:\"belvatix:auriferous_gravel\",count:3}"), out);
        int before = TestHost.count("minecraft:gold_nugget");
        out = run("use 400 64 0 up");
        assertTrue(TestHost.count("minecraft:gold_nugget") > before, out);
    }

    @Test
    void drySluiceWashesNothing() {
        String out = run("setblock 403 64 0 belvatix:sluice_box", "give belvatix:auriferous_gravel 4",
                "use 403 64 0 up", "tick step 300", "data get block 403 64 0");
        assertTrue(out.contains("{id:\"belvatix:auriferous_gravel\",count:4}"), out);
        assertEquals(0, ((SluiceBoxBlockEntity) TestHost.blockEntity(403, 64, 0)).progress(), out);
    }
}
