package com.belvatix.index;

/** Library search filters; one is always active. */
public enum SearchMode {
    /**
     * TAB filters by a tab name and ALL adds no term.
     */
    ALL, CAN_MAKE, HIDDEN, TAB
}
