package com.belvatix.compat;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The recipe viewer's page of crushed tin ore shows the macerating category the mod's plugin registered, with tin ore going in. */
class JeiRecipesPageTest {
    @AfterEach
    void reset() {
        run("close");
    }

    @Test
    void crushedTinComesFromMacerating() {
        String out = run("jei belvatix:crushed_tin_ore", "screen");
        String ore = BuiltInRegistries.BLOCK.getValue(Identifier.parse("belvatix:tin_ore")).getName().getString();
        assertTrue(out.contains("\n  " + Component.translatable("jei.belvatix.macerating").getString() + "\n    input: 1 " + ore + " | "), out);
    }
}
