package com.belvatix.storage;

/** A storage that counts changes to its stock. */
public interface Stocked {

    /** Count of stock changes. */
    long stockChanges();
}
