// Stand-in for the Facebook Android SDK 3 (com.facebook): the states of a session.
package com.facebook;

/**
 * The SDK enum also has OPENING, OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
