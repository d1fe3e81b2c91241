/*
 * Stand-in for Google Play services' Scopes: the OAuth scope names that the project asks for.
 */
package com.google.android.gms.common;

public final class Scopes {
    public static final String FITNESS_ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";
}
