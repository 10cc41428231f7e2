package com.belvatix.block;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.belvatix.TestHost;
import com.belvatix.blockentity.TeleporterBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A destination card goes into the teleporter; the hand it leaves empty then asks for the trip, and the card stays in. */
class TeleporterCardTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void emptyHandAfterTheCardTravelsAndKeepsTheCard() {
        String out = run("setblock 4010 64 0 belvatix:teleporter", "setblock 4012 64 0 minecraft:stone",
                "give belvatix:destination_card", "use 4012 64 0 up sneak", "use 4010 64 0 north", "use 4010 64 0 north");
        TeleporterBlockEntity teleporter = TestHost.blockEntity(4010, 64, 0);
        assertNotNull(teleporter.destination(), out);
        assertEquals(0, TestHost.count("belvatix:destination_card"), out);
    }
}
