package com.belvatix.tool;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A pickaxe worn by breaking stone is sharpened by holding use with a file swapped into the off hand. */
class FileInOffHandTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
        TestHost.player().getInventory().setSelectedSlot(0);
        // break turns the player to the block; face south again, level.
        TestHost.player().setXRot(0);
        TestHost.player().setYRot(0);
    }

    @Test
    void fileInTheOffHandSharpensTheHeldPickaxe() {
        run("setblock 3020 64 0 minecraft:stone", "setblock 3021 64 0 minecraft:stone", "give minecraft:iron_pickaxe",
                "break 3020 64 0", "break 3021 64 0");
        assertEquals(2, TestHost.player().getMainHandItem().getDamageValue());
        String out = run("give belvatix:rock_file", "swap", "select 0", "use", "tick step 30");
        assertEquals(0, TestHost.player().getMainHandItem().getDamageValue(), out);
    }
}
