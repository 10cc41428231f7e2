/*
 * Two-method contract: scale() returns an int; descale() returns nothing.
 */
package com.belvatix.machine;

public interface Scaled {
    int scale();

    void descale();
}
