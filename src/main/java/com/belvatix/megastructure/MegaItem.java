package com.belvatix.megastructure;

/**
 * The special items of the megastructure tier.
 */
public enum MegaItem {
    /**
     * A collector module, launched from the Swarm Launch Site.
     */
    STELLAR_COLLECTOR("stellar_collector_module", "Stellar Collector Module",
            "A folded mirror-sail and its beam emitter: launched from a Swarm Launch "
                    + "Site it joins the Stellar Swarm round the sun"),

    /**
     * A seed held in the Singularity Compressor's void.
     */
    SINGULARITY_SEED("singularity_seed", "Singularity Seed",
            "A pinch of collapsed matter in a cage of fields: the Singularity "
                    + "Compressor holds it in its void to press whole stacks at once (kept)");

    /**
     * The registry path: MegaBlocks registers one item per constant under this id, so ids must be
     * distinct, and constant order sets the creative-tab order.
     */
    public final String id;
    public final String displayName;
    public final String hint;

    MegaItem(String id, String displayName, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.hint = hint;
    }
}
