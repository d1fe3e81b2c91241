/*
 * Stand-in for Google Fit's history, a server that can't be had here: it keeps the step samples
 * recorded on this device and aggregates them into buckets the way a read request asks.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.List;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class HistoryApi {
    /** Each sample is {start, end, steps}, the times in milliseconds. */
    private final List<long[]> samples = new ArrayList<>();

    /** Records the steps taken between two times, as the phone's step counter would. */
    public synchronized void recordSteps(long startMillis, long endMillis, int steps) {
        samples.add(new long[] {startMillis, endMillis, steps});
    }

    /**
     * One bucket for each bucket length from the range's start, holding one point with the steps
     * of the samples that start in it, or no point where none does.
     */
    public synchronized PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        long end = request.getEndTime(MILLISECONDS);
        long length = request.getBucketDuration(MILLISECONDS);
        List<Bucket> buckets = new ArrayList<>();
        for (long start = request.getStartTime(MILLISECONDS); start < end; start += length) {
            long bucketEnd = Math.min(start + length, end);
            List<DataPoint> points = new ArrayList<>();
            int steps = 0;
            boolean any = false;
            for (long[] sample : samples) {
                if (sample[0] >= start && sample[0] < bucketEnd) {
                    steps += sample[2];
                    any = true;
                }
            }
            if (any) {
                points.add(new DataPoint(DataType.TYPE_STEP_COUNT_DELTA, start, bucketEnd, steps));
            }
            buckets.add(new Bucket(new DataSet(DataType.TYPE_STEP_COUNT_DELTA, points)));
        }
        return new PendingResult<>(new DataReadResult(buckets));
    }
}
