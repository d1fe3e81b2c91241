/*
 * Stand-in for the Wear API's DataEventBuffer: the data changes that reach a DataListener.
 */
package com.google.android.gms.wearable;

/**
 * Empty here; the real buffer iterates over DataEvents.
 */
public final class DataEventBuffer {
}
