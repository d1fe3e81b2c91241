/*
 * Holds a Google API client reference and two flags, and implements the connection callbacks with
 * bodies that take no action when the client connects or is suspended.
 */
package com.lorleto;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleFitController implements GoogleApiClient.ConnectionCallbacks {
    private static final String AUTH_PENDING = "auth_state_pending";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";
    private GoogleApiClient mFitnessClient;

    private boolean authInProgress = false;

    private boolean usingGoogleFit = false;

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
