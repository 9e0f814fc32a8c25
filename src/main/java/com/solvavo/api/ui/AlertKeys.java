/*
 * Names the alert table keys that UiLib reads.
 */
package com.solvavo.api.ui;

/**
 * Keys of an alert's configuration table (beside "message").
 */
public interface AlertKeys {
    String ALERT_TYPE = "alertType";
}
