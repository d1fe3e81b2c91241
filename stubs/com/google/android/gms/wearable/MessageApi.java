/*
 * Stand-in for the Wear API's MessageApi: messages go to the Watch stand-in, and the watch's
 * messages reach the listeners added through a client while that client is connected.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static final class SendMessageResult {
    }

    final Map<MessageListener, GoogleApiClient> listeners = new ConcurrentHashMap<>();

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        // Client and nodeId are ignored: unlike the real API, every message is queued.
        Watch.received.add(new Watch.Message(nodeId, path, data));
        return new PendingResult<>(new SendMessageResult());
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners.put(listener, client);
    }
}
