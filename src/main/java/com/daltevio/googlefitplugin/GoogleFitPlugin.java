/*
 * Connects a Unity activity to Google Fit and returns step counts to Unity as JSON.
 * RequestGoogleFit builds one static client and connects it, and its listeners report
 * LoginComplete or LoginFailed to the given Unity object, or start an OAuth resolution whose
 * result in onActivityResult triggers a reconnect. QueryFitnessDataHourly and
 * QueryFitnessDataDaily parse two date strings, build an aggregated step-count request, read it
 * asynchronously and hand the result to processFitnessData, which flattens each data point into a
 * map sent to the named Unity method. The client and both flags are static and shared by all
 * instances, and queries need RequestGoogleFit to have run first.
 */
package com.daltevio.googlefitplugin;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The activity's own ConnectionCallbacks methods are empty, and it is never registered with the
 * client, so connection events reach only the listeners installed in buildFitnessClient.
 */
public class GoogleFitPlugin extends UnityPlayerNativeActivity implements GoogleApiClient.ConnectionCallbacks {

	public static final String TAG = "GoogleFitPlugin";
	/**
	 * Static, so the client outlives any one activity instance; it stays null until
	 * RequestGoogleFit first runs, which is why onStart and onStop check for null.
	 */
	private static GoogleApiClient mFitnessClient;
	/**
	 * True while a resolution screen is open, so a second connection failure does not launch
	 * another one; cleared when the result returns or the launch throws, and kept across
	 * recreation under AUTH_PENDING.
	 */
	private static boolean authInProgress = false;
	/**
	 * Used only to format logged and returned times; input strings are parsed with the separate
	 * pattern in QueryFitnessDataImpl.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";
	/**
	 * Request code that ties the resolution launched in onConnectionFailed to its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_OAUTH = 1;
	private static final String AUTH_PENDING = "auth_state_pending";
	/**
	 * Set once buildFitnessClient has run, so later RequestGoogleFit calls reuse the existing
	 * client and only reconnect.
	 */
	private static boolean usingGoogleFit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Log.d("Parse Push Plugin", ">>onCreate " + getIntent());
		// Restores the pending flag when the activity is recreated mid-resolution, so the
		// reconnect that follows does not open a second resolution screen.
		if(savedInstanceState != null){
			authInProgress = savedInstanceState.getBoolean(AUTH_PENDING); 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_OAUTH) {
			// Any result for this code ends the pending resolution; only RESULT_OK reconnects, and
			// the connecting/connected check skips a redundant connect.
			authInProgress = false;
			if (resultCode == RESULT_OK) {
				if (!mFitnessClient.isConnecting() && !mFitnessClient.isConnected()) {
					mFitnessClient.connect();
				}
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(AUTH_PENDING, authInProgress);		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reconnects each time the activity becomes visible; onStop disconnects when it is hidden.
		if (mFitnessClient != null){
			mFitnessClient.connect();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mFitnessClient != null && mFitnessClient.isConnected()){
			mFitnessClient.disconnect();
		}
	}
	
	public boolean isGoogleFitConnected(){
		return mFitnessClient != null && mFitnessClient.isConnected();
	}

	
	/**
	 * One-hour buckets; for a 24-hour range this yields up to 24 entries.
	 */
	public void QueryFitnessDataHourly(final String startDate, final String endDate, final String callbackObject, final String callback)
	{
		QueryFitnessDataImpl(startDate, endDate, callbackObject, callback, true);
	}
	
	/**
	 * One-day buckets; the same 24-hour range yields at most two.
	 */
	public void QueryFitnessDataDaily(final String startDate, final String endDate, final String callbackObject, final String callback)
	{
		QueryFitnessDataImpl(startDate, endDate, callbackObject, callback, false);
	}
	
	private void QueryFitnessDataImpl(final String startDate, final String endDate, final String callbackObject, final String callback, final Boolean hourly)
	{
		// When the client is not connected nothing is read and no callback is sent; the client
		// must first be built by RequestGoogleFit.
		if(mFitnessClient.isConnected()){
			Log.i(TAG, "Start " + startDate);
			Log.i(TAG, "End " + endDate);
			// The quoted T and Z are literal characters, so a string ending in T08:00:00.000Z
			// parses, but it is read in the device's default time zone rather than as UTC.
			String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PATTERN);
			// Both ends default to the current time; a null, empty or unparseable string keeps
			// that default, so with both missing the range is empty.
			Date start = new Date();
			Date end = new Date();
			if(startDate != null && !startDate.isEmpty()){
				try{
					start = format.parse(startDate);
				}catch(ParseException e){
					e.printStackTrace();
				}
			}
			
			if(endDate != null && !endDate.isEmpty()){
				try{
					end = format.parse(endDate);
				}catch(ParseException e){
					e.printStackTrace();
				}
			}
			
			DataReadRequest readRequest = queryFitnessData(start, end, hourly);
			// The read is asynchronous, so the Unity callback arrives later, after this method has
			// returned.
			Fitness.HistoryApi.readData(mFitnessClient, readRequest).setResultCallback(new ResultCallback<DataReadResult>() {
				
				@Override
				public void onResult(DataReadResult dataReadResult) {
					processFitnessData(dataReadResult, callbackObject, callback);
				}
				
			});
		}
	}
	
	/**
	 * Converts both dates to epoch milliseconds and asks for step-count deltas summed into one
	 * bucket per hour or per day over that range.
	 */
	private DataReadRequest queryFitnessData(Date start, Date end, Boolean hourly)
	{
		Calendar cal = Calendar.getInstance();
        cal.setTime(end);
        long endTime = cal.getTimeInMillis();
        cal.setTime(start);
        long startTime = cal.getTimeInMillis();
      
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Log.i(TAG, "Range Start: " + dateFormat.format(startTime));
        Log.i(TAG, "Range End: " + dateFormat.format(endTime));
        
        TimeUnit unit = hourly ? TimeUnit.HOURS : TimeUnit.DAYS;
    
        return new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.TYPE_STEP_COUNT_DELTA)
                .bucketByTime(1, unit)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
	}

	/**
	 * Walks every bucket and data set, merging all points into a single map; with no buckets the
	 * Unity method receives an empty JSON object.
	 */
	private void processFitnessData(DataReadResult dataReadResult, String callbackObject, String callback){
		int stepCount = 0;
        
        Map<String, Object> stepData = new HashMap<String, Object>();
        
        if (dataReadResult.getBuckets().size() > 0) {
            Log.i(TAG, "Number of returned buckets of DataSets is: "
                    + dataReadResult.getBuckets().size());
            for (Bucket bucket : dataReadResult.getBuckets()) {
                if(!bucket.getDataSets().isEmpty()){
                	List<DataSet> dataSets = bucket.getDataSets();
                    for (DataSet dataSet : dataSets) {
                    	stepData = buildStepDataFromDataset(dataSet, stepData);
                    }
                }
            }
        }
        Log.i(TAG, "Final step count is: " + stepCount);
        
        JSONObject stepDataJson = new JSONObject(stepData);
        
        // The callback object and method names come from the query call, so each query can answer
        // a different Unity receiver.
        UnityPlayer.UnitySendMessage(callbackObject, callback, stepDataJson.toString()); 
	}
	
	/**
	 * For each data point, adds an entry holding its formatted Start and End and its summed Steps;
	 * the entries are keyed by the point's hash code, so two points with equal hash codes share
	 * one key and the later replaces the earlier, and HashMap keeps no time order.
	 */
	private Map<String, Object> buildStepDataFromDataset(DataSet dataSet, Map<String, Object> stepMap){
		Log.i(TAG, "Data returned for Data type: "
                + dataSet.getDataType().getName());
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

        Log.i(TAG, dataSet.getDataPoints().toString());
        for (DataPoint dp : dataSet.getDataPoints()) {
            Map<String, Object> localMap = new HashMap<String, Object>(); 
        	int steps = 0;
            Log.i(TAG, "Data point:");
            Log.i(TAG, "\tType: " + dp.getDataType().getName());
            Log.i(TAG, "\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
            Log.i(TAG, "\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
            for(Field field : dp.getDataType().getFields()) {
            	// Adds the value of every field of the point's type as an int; for a type with one
            	// field this is just that value.
            	steps += dp.getValue(field).asInt();
                Log.i(TAG, "\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));
            }
            localMap.put("Start", dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
            localMap.put("End", dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
            localMap.put("Steps", steps);
            
            stepMap.put("" + dp.hashCode(), localMap);
        }
        
        return stepMap;
	}
	
	/**
	 * Builds the client only on the first call, then connects on each call; the outcome comes back
	 * to callbackObject as LoginComplete or LoginFailed.
	 */
	public void RequestGoogleFit(String callbackObject){
		if(!usingGoogleFit){
			buildFitnessClient(callbackObject);
		} 
		mFitnessClient.connect();		
	}
	
	/**
	 * The listeners capture callbackObject, and the client is built only once, so later
	 * RequestGoogleFit calls with another object still report to the first one.
	 */
	private void buildFitnessClient(final String callbackObject) {
	    // Create the Google API Client
		
		mFitnessClient = new GoogleApiClient.Builder(this)
	            .addApi(Fitness.API)
	            .addScope(new Scope(Scopes.FITNESS_ACTIVITY_READ))
	            .addConnectionCallbacks(
	                    new GoogleApiClient.ConnectionCallbacks() {
	
		                    	
		                    	@Override 
		                    	public void onConnected(Bundle bundle) {
		                    		Log.i(TAG, "Fitness Connected!!!");
		                    		// Sends an empty payload; the message name alone tells Unity
		                    		// the login succeeded.
		                    		UnityPlayer.UnitySendMessage(callbackObject, "LoginComplete", "");
		                    		mFitnessClient.connect();
		                    	}
		
	                            @Override
	                            public void onConnectionSuspended(int i) {
	                                // Log the reason the connection was suspended.
	                                if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
	                                    Log.i(TAG, "Connection lost.  Cause: Network Lost.");
	                                } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
	                                    Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
	                                }
	                            }
	                        }
	                )
	            .addOnConnectionFailedListener(
	                    new GoogleApiClient.OnConnectionFailedListener() {
	                        @Override
	                        public void onConnectionFailed(ConnectionResult result) {
	                            Log.i(TAG, "Connection failed. Cause: " + result.toString());
	                            // A failure with no resolution goes straight back to Unity with
	                            // the result's text.
	                            if (!result.hasResolution()) {
	                                // Report the failure to Unity
	                            	UnityPlayer.UnitySendMessage(callbackObject, "LoginFailed", result.toString()); 
	                            } else {
	                                // The failure has a resolution. Resolve it, unless a resolution
	                                // is already in progress.
	                                if (!authInProgress) {
	                                    try {
	                                        Log.i(TAG, "Attempting to resolve failed connection");
	                                        // Set before the launch so that any failure arriving
	                                        // while the resolution screen is open is ignored.
	                                        authInProgress = true;
	                                        // The user's answer arrives in onActivityResult with
	                                        // REQUEST_OAUTH.
	                                        result.startResolutionForResult(GoogleFitPlugin.this, REQUEST_OAUTH);
	                                    } catch (IntentSender.SendIntentException e) {
	                                        Log.e(TAG, "Exception while starting resolution activity", e);
	                                        // Clearing the flag lets a later connection failure
	                                        // try the resolution again.
	                                        authInProgress = false;
	                                        UnityPlayer.UnitySendMessage(callbackObject, "LoginFailed", result.toString());
	                                    }
	                                }
	                            }
	                        }
	                    }
	            )
	            .build();
	    // Marks the client as built so RequestGoogleFit does not replace it or its listeners.
	    usingGoogleFit = true;
	}

	/**
	 * Empty because the activity is not registered as a callback; the anonymous listener above
	 * handles onConnected.
	 */
	@Override
	public void onConnected(Bundle bundle) {
	}

	@Override
	public void onConnectionSuspended(int i) {
	}
}
