/*
 * Stand-in for the Wear API's Node: a device paired with the phone.
 */
package com.google.android.gms.wearable;

public final class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
