package com.belvatix.lib.settings;

/**
 * A setting's value cannot be represented, or an edit is not allowed.
 */
public class SettingException extends Exception {
    /**
     * This is a checked exception, so callers of fromToml and fromText must handle bad input.
     */
    public SettingException(String message) {
        super(message);
    }
}
