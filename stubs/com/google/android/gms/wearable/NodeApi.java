/*
 * Stand-in for the Wear API's NodeApi: the connected node is the Watch stand-in.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

/**
 * getConnectedNodes ignores its client, connected or not, whereas the Wear API reports the devices
 * actually reachable.
 */
public class NodeApi {
    public static final class GetConnectedNodesResult {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult(Collections.singletonList(Watch.NODE)));
    }
}
