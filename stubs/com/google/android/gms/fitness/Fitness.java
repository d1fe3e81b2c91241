/*
 * Stand-in for Google Fit's entry point, which the registry does not serve: its Api and its
 * history, a small working replacement of the Fit server.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {
    public static final Api API = new Api();
    public static final HistoryApi HistoryApi = new HistoryApi();
}
