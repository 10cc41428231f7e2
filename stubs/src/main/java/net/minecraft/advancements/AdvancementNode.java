// Stand-in for the host: an advancement's place in the tree, under its parent.
package net.minecraft.advancements;

import org.jspecify.annotations.Nullable;

/**
 * Keeps no list of children, unlike the game's node, so only parent links exist.
 */
public class AdvancementNode {
    private final AdvancementHolder holder;
    private final @Nullable AdvancementNode parent;

    public AdvancementNode(AdvancementHolder holder, @Nullable AdvancementNode parent) {
        this.holder = holder;
        this.parent = parent;
    }

    public AdvancementHolder holder() {
        return holder;
    }

    public Advancement advancement() {
        return holder.value();
    }

    public @Nullable AdvancementNode parent() {
        return parent;
    }

    public AdvancementNode root() {
        AdvancementNode node = this;
        while (node.parent != null) node = node.parent;
        return node;
    }
}
