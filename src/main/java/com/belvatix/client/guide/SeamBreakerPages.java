package com.belvatix.client.guide;

import com.belvatix.tool.SeamBreakerSettings;

import java.util.List;

import net.minecraft.world.item.Items;

/** The Seam Breaker guide page. */
public final class SeamBreakerPages {

    /** The Seam Breaker page, described from the live config. */
    public static GuideContent.TextPage page() {
        // The text is read from SeamBreakerSettings on every call, so it shows whatever config
        // values are current then. The first %d is MAX_BLOCKS and the second is TUNNEL_LENGTH.
        return new GuideContent.TextPage("Seam Breaker",
            List.of(() -> Items.IRON_PICKAXE, () -> Items.IRON_ORE,
                () -> Items.DEEPSLATE_IRON_ORE),
            """
            Hold the Seam Breaker key (` by default; change it under Controls, Techy Techy) while you break a block, and the blocks around it break too, up to %d at once. Scroll while holding the key to pick the shape; while you hold it, what would break is outlined.

            Connected: every joined block of the same kind, corners too, nearest first. An ore counts in any rock, so a vein running from stone into deepslate comes out whole; a log takes the logs of its own tree. Tunnel: the 3 x 3 square across the way you look. Small Tunnel: 1 wide and 2 high, up to %d ahead. Floor: the flat 3 x 3 around the block. Box: the same kind anywhere in the 5 x 5 x 5 around it.

            Each block is broken as if by hand: only what your tool can harvest (with its Fortune or Silk Touch), a point of durability each (or the EU of an electric tool), a little hunger, and nowhere you could not break it yourself. It stops before your tool would break. Drops gather at the block you broke, or go into your inventory if you set dropsToInventory in config/belvatix/seam_breaker.toml. An axe or saw with tree felling on fells trees its own way."""
            .formatted(SeamBreakerSettings.MAX_BLOCKS.get(), SeamBreakerSettings.TUNNEL_LENGTH.get()));
    }

    private SeamBreakerPages() {}
}
