/*
 * Stand-in for the Google account sign-in and consent service, which can't be had here. By
 * default access is granted; a test may set the ConnectionResult that it answers instead.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public final class SignIn {
    /** Null grants access; any other value is the refusal that connecting clients are given. */
    public static ConnectionResult answer;
}
