package com.belvatix.tool;

/** Tool kinds with no vanilla counterpart. */
public enum ToolKind {
    HAMMER("hammer", "Hammer"),
    WRENCH("wrench", "Wrench"),
    FILE("file", "File"),
    SAW("saw", "Saw");

    public final String id;
    public final String displayName;

    ToolKind(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * For example, HAMMER gives "belvatix:tools/hammer".
     */
    public String tag() {
        return "belvatix:tools/" + id;
    }
}
