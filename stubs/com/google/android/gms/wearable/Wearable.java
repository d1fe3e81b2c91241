/*
 * Stand-in for the Wear API's entry point, which the registry does not serve: its Api and the node,
 * message and data services, which talk to the Watch stand-in.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final DataApi DataApi = new DataApi();
}
