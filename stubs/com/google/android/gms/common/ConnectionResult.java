/*
 * Stand-in for Google Play services' ConnectionResult, which the registry does not serve: the
 * answer of a refused connection, carrying the intent of the consent screen when the user can
 * resolve it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // The library sends a PendingIntent here, while this stub starts a plain Intent.
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override
    public String toString() {
        String name = errorCode == SERVICE_MISSING ? "SERVICE_MISSING"
                : errorCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        return "ConnectionResult{errorCode=" + name + ", resolution=" + resolution + "}";
    }
}
