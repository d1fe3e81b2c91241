/*
 * Stand-in for the paired Wear watch, a device that can't be had here: one node, always connected.
 * It keeps each message that the phone sent it and the latest DataMap put at each path, for a test
 * to read, and it can send a message to the phone.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class Watch {
    public static final class Message {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        Message(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    public static final Node NODE = new Node("watch");
    public static final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
    public static final Map<String, DataMap> data = new ConcurrentHashMap<>();

    /** Sends a message at the path to each listener whose client is connected, once. */
    public static void sendToPhone(String path) {
        for (Map.Entry<MessageApi.MessageListener, GoogleApiClient> listener : Wearable.MessageApi.listeners.entrySet()) {
            if (listener.getValue().isConnected()) {
                listener.getKey().onMessageReceived(new MessageEvent(path));
            }
        }
    }
}
