/*
 * Builds the guide page for sorting and sweeping, with a chest and a hopper as icons and the text
 * filled in with the current sort key's display name.
 */
package com.belvatix.client.tidy;

import com.belvatix.client.guide.GuideContent;

import java.util.List;

import net.minecraft.world.item.Items;

/** Codex page for the Tidy module. */
public final class TidyCodex {

    /**
     * The same title is used by the page built below.
     */
    public static final String TITLE = "Tidying containers";

    /** The page explaining sorting and sweeping, naming the current sort key. */
    public static GuideContent.TextPage page() {
        // The key name is read every time page() is called, so a rebound key shows its new name.
        // The same name fills both %s places in the text.
        String key = TidyClient.SORT.getTranslatedKeyMessage().getString();
        // The icons are given as suppliers of items rather than as item values.
        return new GuideContent.TextPage(TITLE, List.of(() -> Items.CHEST, () -> Items.HOPPER), """
                Sort: press %s in a container screen. Over the chest's slots it sorts the chest; over your inventory it sorts your inventory (the hotbar stays as it is). Stacks of the same thing are merged and laid out in order. It works on chests, barrels, shulker boxes, the ender chest, crates, safes and other mods' plain storage, never on machines. In creative, %s over a slot still picks a copy of the item; press it over empty space to sort.

                Sweep: hold Shift and drag with the left button over slots. Each slot you pass is shift-clicked once, so you can empty a chest into your inventory, or your inventory into a chest, in one stroke.

                Change the key under Controls, Inventory. Either can be switched off in config/belvatix/tidy.toml.""".formatted(key, key));
    }

    private TidyCodex() {}
}
