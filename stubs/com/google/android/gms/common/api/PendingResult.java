/*
 * Stand-in for Google Play services' PendingResult. The stand-in services answer at once, so the
 * result is already there: it goes to the callback, or back from await().
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * The library forbids await() on the main thread, but this stub just returns.
     */
    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
