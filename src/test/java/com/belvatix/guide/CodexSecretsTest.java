/*
 * Checks that reading one note book teaches the player the same secret in two ways. First the
 * player's known list is cleared and a lectern holding the book is used with an empty hand. The
 * test then checks that the secret is known and that the advancement is already granted. The list
 * is cleared again and a position beside the lectern is used with the book in hand. The finally
 * block puts back the saved main-hand stack and removes the lectern, so later tests start from the
 * same world.
 */
package com.belvatix.guide;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.ruins.FerrantPiece;
import com.belvatix.ruins.FrontierNotes;

import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import org.junit.jupiter.api.Test;

/** Reading the Last Record on a lectern or in hand teaches its secret and awards the lore advancement. */
class CodexSecretsTest {
    @Test
    void lastRecordTeachesOnLecternAndInHand() {
        var player = TestHost.player();
        // Copied before the hand is emptied, so that finally can restore what the player held
        // before the test.
        ItemStack held = player.getMainHandItem().copy();
        try {
            // An empty known list means knows() can only turn true through a read made in this
            // test.
            player.setData(CodexSecrets.KNOWN, List.of());
            // With an empty hand, using the lectern reads the book on the lectern, not one in the
            // hand.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            run("setblock 1400 64 0 minecraft:lectern");
            TestHost.<LecternBlockEntity>blockEntity(1400, 64, 0).setBook(FerrantPiece.noteBook(FrontierNotes.CLOSING_ORDER));
            run("use 1400 64 0 up");
            assertTrue(CodexSecrets.knows(player, CodexSecrets.LAST_RECORD));
            var advancement = player.level().getServer().getAdvancements().get(CodexSecrets.LAST_RECORD_ADVANCEMENT);
            assertNotNull(advancement);
            // award returns false when the criterion is already done, so false here shows the
            // lectern read granted it.
            assertFalse(player.getAdvancements().award(advancement, "last_record"), "already awarded");

            // Cleared again so the second check proves the in-hand read on its own.
            player.setData(CodexSecrets.KNOWN, List.of());
            player.setItemInHand(InteractionHand.MAIN_HAND, FerrantPiece.noteBook(FrontierNotes.CLOSING_ORDER));
            // The position is next to the lectern, so the only book the use can read is the one in
            // hand.
            run("use 1401 64 0 up");
            assertTrue(CodexSecrets.knows(player, CodexSecrets.LAST_RECORD));
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            run("setblock 1400 64 0 minecraft:air");
        }
    }
}
