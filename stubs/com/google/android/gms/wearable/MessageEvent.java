/*
 * Stand-in for the Wear API's MessageEvent: a message that reached the phone.
 */
package com.google.android.gms.wearable;

/**
 * Only the path is kept; the real event also carries data and source node.
 */
public final class MessageEvent {
    private final String path;

    MessageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
