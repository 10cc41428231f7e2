package com.belvatix.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** The mod's block tags. */
public final class ModTags {
    /** Blocks mineable with a drill. */
    public static final TagKey<Block> MINEABLE_WITH_DRILL = block("mineable/drill");
    /** Blocks mineable with a chainsaw. */
    public static final TagKey<Block> MINEABLE_WITH_CHAINSAW = block("mineable/chainsaw");
    /** Blocks the mining charge leaves alone. */
    public static final TagKey<Block> MINING_CHARGE_IMMUNE = block("mining_charge_immune");

    /**
     * Every tag is in the belvatix namespace, so "mineable/drill" resolves to
     * belvatix:mineable/drill. Tag data files must use that path.
     */
    private static TagKey<Block> block(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("belvatix", path));
    }

    private ModTags() {}
}
