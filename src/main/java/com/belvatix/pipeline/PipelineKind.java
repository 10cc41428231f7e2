/*
 * Lists the three pipeline kinds and derives their block ids and display names from each kind's id
 * and label.
 */
package com.belvatix.pipeline;

public enum PipelineKind {
    ITEM("item", "Item"),
    FLUID("fluid", "Fluid"),
    ENERGY("energy", "Power Line");
    public final String id;
    public final String displayName;

    public String lineName() {
        // ENERGY reads "Power Line", while ITEM becomes "Item Pipeline".
        return this == ENERGY ? displayName : displayName + " Pipeline";
    }

    PipelineKind(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String segmentId() {
        // FLUID gives "fluid_pipeline".
        return id + "_pipeline";
    }

    public String inletId() {
        return id + "_pipeline_inlet";
    }

    public String outletId() {
        return id + "_pipeline_outlet";
    }
}
