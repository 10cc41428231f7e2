package com.belvatix.logistics;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;

/**
 * The Logistics grid, as the menu sees it. Both the server block entity and the client-side
 * shadow implement it, so {@link LogisticsMenu} lays out its slots once for both sides.
 */
public interface LogisticsHost {
    /** Which tier - the menu reads the slot counts off this rather than off the block. */
    LogisticsKind kind();

    /**
     * The filter ghosts: slots holding an item, accepting nothing, copying the carried item
     * (count 1, for every kind but the regulator, where the count is the amount to keep stocked).
     */
    Container filters();

    /** The client-side shadow the menu is built on, sized by the kind. */
    final class Client extends SimpleContainer implements LogisticsHost {
        /**
         * The kind comes from the open data, not from a block.
         */
        private final LogisticsKind kind;
        private final SimpleContainer filters;

        /**
         * Sized from the kind exactly like the server block entity, so the menu's slot ids line up
         * on both sides.
         */
        public Client(LogisticsKind kind) {
            super(kind.buffer);
            this.kind = kind;
            this.filters = new SimpleContainer(kind.filters);
        }

        @Override public LogisticsKind kind() { return kind; }
        @Override public Container filters() { return filters; }
    }
}
