package com.belvatix.depot;

/** A menu that shows a depot network's stock through a session. */
public interface DepotViewer {
    /**
     * The session whose stock this menu displays.
     */
    DepotSession depot();
}
