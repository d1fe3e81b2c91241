/*
 * Stand-in for the Wear API's DataApi: a data item put at a path is what the Watch stand-in holds
 * at that path.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

public class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    /**
     * Unlike the library, this returns nothing rather than a PendingResult.
     */
    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        Watch.data.put(request.path, request.dataMap);
    }
}
