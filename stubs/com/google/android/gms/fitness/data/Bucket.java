/*
 * Stand-in for Google Fit's Bucket: the data sets aggregated over one span of time.
 */
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class Bucket {
    private final List<DataSet> dataSets;

    public Bucket(DataSet dataSet) {
        this.dataSets = Collections.singletonList(dataSet);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
