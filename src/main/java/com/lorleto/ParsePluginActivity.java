/*
 * Bridges the Unity game to a paired wearable and to Google Fit step history from inside the
 * running activity. Unity calls the public methods: the Sync methods write counts or an item list
 * as Wearable data items, and SendMessageFromUnity and StartWearableApp send messages to every
 * connected node on a background thread. Watch messages reaching onMessageReceived are relayed
 * back to a Unity object. RequestGoogleFit builds the Fitness client once per instance and
 * connects it; a failure with a resolution starts an OAuth flow whose answer returns through
 * onActivityResult. The query methods read step counts in hourly or daily buckets and send them to
 * a Unity callback as JSON, while the lifecycle methods connect, disconnect and track isRunning.
 */
package com.lorleto;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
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
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.onevcat.uniwebview.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePluginActivity extends AndroidPlugin implements
        DataApi.DataListener,
        MessageApi.MessageListener,
        GoogleApiClient.ConnectionCallbacks {
    public static final String TAG = "ParsePluginActivity";
    /**
     * Set to this activity in onCreate; stays null until then.
     */
    public static Context mContext = null;
    public static Intent savedIntent = null;
    /**
     * Boxed flag, null before the first onCreate; true after onCreate, onStart and onResume, false
     * after onPause and onStop.
     */
    public static Boolean isRunning;
    private static final String FIT_MESSAGE_HANDLER = "DataControllerObject";

    /**
     * Used for the log lines and for the Start and End strings in the step JSON; it has
     * milliseconds and a numeric zone offset such as +0000.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";

    private GoogleApiClient mWearClient;
    /**
     * Keys inside the data maps that SyncItems, SyncApples and SyncCoins write.
     */
    private final static String WORN_ITEM_KEY = "com.lorleto.key.worn_items";
    private final static String APPLE_COUNT_KEY = "com.lorleto.key.apple_count";
    private final static String COIN_COUNT_KEY = "com.lorleto.key.coin_count";
    /**
     * Message paths that onMessageReceived compares without regard to case.
     */
    private final static String CHECKIN_PATH = "/checkin";
    private final static String EAT_APPLE_PATH = "/eat_apple";
    private final static String WEAR_MESSAGE_HANDLER = "JavaMessageHandler";
    /**
     * Bundle key that carries authInProgress across recreation, so a rebuilt activity knows an
     * OAuth dialog is already showing.
     */
    private static final String AUTH_PENDING = "auth_state_pending";
    /**
     * Path that StartWearableApp sends with an empty payload.
     */
    private static final String START_ACTIVITY = "/start_activity";

    /**
     * Only the Wearable client is built here; the Fitness client waits for RequestGoogleFit.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Parse Push Plugin", ">>onCreate " + getIntent());
        isRunning = true;
        mContext = this;
        if (savedInstanceState != null) {
            // The bundle is non-null only when the activity is being recreated.
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
        // Has to run before onStart, which calls connect on mWearClient with no null check.
        initGoogleApiClient();
    }

    /**
     * Request code that lets onActivityResult tell the OAuth resolution result apart from others.
     */
    private static final int REQUEST_OAUTH = 1;
    /**
     * Stops a second resolution from starting while one is already on screen.
     */
    private boolean authInProgress = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OAUTH) {
            // Cleared whether the user accepts or cancels, so a later connection failure can start
            // another resolution.
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mFitnessClient.isConnecting() && !mFitnessClient.isConnected()) {
                    // A successful connection fires the Fitness onConnected callback, which sends
                    // LoginComplete to Unity.
                    mFitnessClient.connect();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending-auth flag so onCreate can restore it after recreation.
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }

    protected void onStart() {
        super.onStart();

        isRunning = true;
        mWearClient.connect();

        // The Fitness client exists only once RequestGoogleFit has built it.
        if(mFitnessClient != null) {
            mFitnessClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;

        if (mWearClient.isConnected()) {
            mWearClient.disconnect();
        }

        // Each client is disconnected only if it is currently connected.
        if(mFitnessClient != null && mFitnessClient.isConnected()) {
            mFitnessClient.disconnect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    protected void onResume() {
        // Logs the launching intent, and its data URI when one is present, before resuming.
        Log.d("FUCK", "FUCKED: " + getIntent());

        Intent intent = getIntent();
        Uri data = intent.getData();
        if(data != null)   {
            Log.d("FUCK", "FUCKED: " + data.toString());
        }

        super.onResume();
        isRunning = true;
    }

    /**
     * Reads the com.parse.Data extra, parses it as JSON and re-serialises it, so a value like {
     * "a" : 1 } comes back as {"a":1}; returns an empty string when there are no extras, the extra
     * is missing or empty, or the JSON is invalid.
     */
    public String GetPushMessage() {
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            String data = "";
            if (extras != null) {
                data = extras.getString("com.parse.Data");
            }
            String jsonString = "";
            // getString can return null when the key is absent, hence the null check as well as
            // the empty check.
            if (data != null && !data.isEmpty()) {
                JSONObject obj = new JSONObject(data);
                jsonString = obj.toString();
            }
            return jsonString;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Null until RequestGoogleFit calls buildFitnessClient.
     */
    private GoogleApiClient mFitnessClient;

    /**
     * False both when the client was never built and when it is built but not connected.
     */
    public boolean isGoogleFitConnected() {
        return (mFitnessClient != null && mFitnessClient.isConnected());
    }

    /**
     * Same query as the daily one, but with one-hour buckets.
     */
    public void QueryFitnessDataHourly(final String start, final String end, final String callbackObject, final String callback) {
        QueryFitnessDataImpl(start, end, callbackObject, callback, true);
    }

    public void QueryFitnessDataDaily(final String start, final String end, final String callbackObject, final String callback) {
        QueryFitnessDataImpl(start, end, callbackObject, callback, false);
    }

    /**
     * Parses both bounds, builds the request, and reads history asynchronously; the JSON reaches
     * Unity later from the result callback, not from this call.
     */
    private void QueryFitnessDataImpl(final String start, final String end, final String callbackObject, final String callback, final Boolean hourly) {
        // The T and Z are quoted literals, so the text is read in the device's default time zone,
        // not as UTC.
        String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);

        // Each bound defaults to the moment of the call, so an empty, null or unparseable string
        // gives now; with both omitted the range is close to zero length.
        Date startDate = new Date();
        Date endDate = new Date();
        if (start != null && !start.isEmpty()) {
            try {
                startDate = simpleDateFormat.parse(start);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (end != null && !end.isEmpty()) {
            try {
                endDate = simpleDateFormat.parse(end);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DataReadRequest readRequest = queryFitnessData(startDate, endDate, hourly);

        Fitness.HistoryApi.readData(mFitnessClient, readRequest).setResultCallback(
                new ResultCallback<DataReadResult>() {
                    @Override
                    public void onResult(DataReadResult dataReadResult) {
                        // Runs when the history read completes and forwards the result to the
                        // named Unity object and method.
                        processFitnessData(dataReadResult, callbackObject, callback);
                    }
                });
    }

    /**
     * Return a {@link DataReadRequest} for step count changes between the given dates,
     * bucketed by hour or by day.
     */
    private DataReadRequest queryFitnessData(Date startDate, Date endDate, Boolean hourly) {
        // Calendar turns both dates into epoch milliseconds for setTimeRange.
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        long endTime = cal.getTimeInMillis();

        cal.setTime(startDate);
        long startTime = cal.getTimeInMillis();

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Log.i(TAG, "Range Start: " + dateFormat.format(startTime));
        Log.i(TAG, "Range End: " + dateFormat.format(endTime));

        // A three-day range gives about three buckets with DAYS, or about seventy-two with HOURS.
        TimeUnit timeUnit = hourly ? TimeUnit.HOURS : TimeUnit.DAYS;

        // Each bucket holds aggregated step-count delta data over one unit of timeUnit.
        return new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.TYPE_STEP_COUNT_DELTA)
                .bucketByTime(1, timeUnit)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Merges the data points of every data set in every bucket into one map, turns it into JSON
     * and sends it to callbackObject's callback method; with no buckets Unity receives {}.
     */
    private void processFitnessData(DataReadResult dataReadResult, String callbackObject, String callback) {
        int steps = 0;
        Map<String,Object> stepData = new HashMap<>();
        if (dataReadResult.getBuckets().size() > 0) {
            Log.i(TAG, "Number of returned buckets of DataSets is: "
                    + dataReadResult.getBuckets().size());
            for (Bucket bucket : dataReadResult.getBuckets()) {
                List<DataSet> dataSets = bucket.getDataSets();
                for (DataSet dataSet : dataSets) {
                    // The same map is passed in and returned each time, so entries build up across
                    // all buckets and data sets.
                    stepData = buildStepDataFromDataset(dataSet, stepData);
                }
            }
        }
        Log.i(TAG, "Final step count is: " + steps);
        // Nested maps become nested objects, so a result looks like
        // {"12345":{"Start":"...","End":"...","Steps":42}}.
        JSONObject jsonObject = new JSONObject(stepData);
        UnityPlayer.UnitySendMessage(callbackObject, callback, jsonObject.toString());
    }

    /**
     * Adds one entry per data point, holding its start and end times formatted with DATE_FORMAT
     * and its step total.
     */
    private Map<String, Object> buildStepDataFromDataset(DataSet dataSet, Map<String,Object> stepMap) {
        Log.i(TAG, "Data returned for Data type: " + dataSet.getDataType().getName());
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

        Log.i(TAG, dataSet.getDataPoints().toString());

        for (DataPoint dp : dataSet.getDataPoints()) {
            Map<String, Object> localMap = new HashMap<>();
            int steps = 0;
            Log.i(TAG, "Data point:");
            Log.i(TAG, "\tType: " + dp.getDataType().getName());
            Log.i(TAG, "\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
            Log.i(TAG, "\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));

            // Sums the integer value of each field in the point's type; for a step-count point
            // that is its single steps field.
            for (Field field : dp.getDataType().getFields()) {
                steps += dp.getValue(field).asInt();
                Log.i(TAG, "\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));
            }
            localMap.put("Start",dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
            localMap.put("End", dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
            localMap.put("Steps", steps);
            // Keys are the point's hash code as a string; points whose hash codes match share a
            // key, and the later one replaces the earlier.
            stepMap.put(String.valueOf(dp.hashCode()), localMap);
        }

        return stepMap;
    }

    /**
     * Passes Unity's path and text on to every connected wearable node.
     */
    public void SendMessageFromUnity(String path, String message) {
        sendMessage(path, message);
    }

    public void StartWearableApp() {
        Log.d("ParsePlugin", "Sending start activity");
        sendMessage(START_ACTIVITY, "");
    }

    private void initGoogleApiClient() {
        // Built with the Wearable API only; onStart connects it and onStop or onDestroy
        // disconnects it.
        mWearClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        // This activity receives the Wearable client's connection callbacks; onConnected adds it
        // as the listener of the watch's messages.
        mWearClient.registerConnectionCallbacks(this);
    }

    /**
     * Set once the Fitness client is built, so later RequestGoogleFit calls reuse it, and its
     * callbacks keep reporting to the first callbackObject given.
     */
    private boolean usingGoogleFit = false;

    public void RequestGoogleFit(final String callbackObject) {

        if (!usingGoogleFit) {
            buildFitnessClient(callbackObject);
        }
        // Connects on every call; the outcome arrives through the callbacks set up in
        // buildFitnessClient.
        mFitnessClient.connect();
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the Google Fit API.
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
                                // Tells Unity that sign-in worked, with an empty argument.
                                UnityPlayer.UnitySendMessage(callbackObject, "LoginComplete", "");
                                mFitnessClient.connect();
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                // Only these two causes are logged; any other cause code falls
                                // through without output.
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
                            // Called whenever the API client fails to connect.
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                Log.i(TAG, "Connection failed. Cause: " + result.toString());
                                // With no resolution the failure is final: Unity gets LoginFailed
                                // with the result's text and nothing is retried.
                                if (!result.hasResolution()) {
                                    UnityPlayer.UnitySendMessage(callbackObject, "LoginFailed", result.toString());
                                    return;
                                }

                                // The failure has a resolution. Resolve it.
                                // Called typically when the app is not yet authorized, and an
                                // authorization dialog is displayed to the user.
                                if (!authInProgress) {
                                    try {
                                        Log.i(TAG, "Attempting to resolve failed connection");
                                        // Set before the resolution starts; cleared again if
                                        // starting it throws.
                                        authInProgress = true;
                                        // Shows the resolution UI; its outcome comes back to
                                        // onActivityResult under REQUEST_OAUTH.
                                        result.startResolutionForResult(ParsePluginActivity.this,
                                                REQUEST_OAUTH);
                                    } catch (IntentSender.SendIntentException e) {
                                        Log.e(TAG,
                                                "Exception while starting resolution activity", e);
                                        authInProgress = false;
                                        UnityPlayer.UnitySendMessage(callbackObject, "LoginFailed", result.toString());
                                    }
                                }

                            }
                        }
                )
                .build();

        // Set only after build returns, which is what RequestGoogleFit checks before building
        // again.
        usingGoogleFit = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the Wearable client is disconnected here; the Fitness client is disconnected only
        // in onStop.
        mWearClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs on each successful Wearable connection and registers this activity for incoming
        // watch messages.
        Wearable.MessageApi.addListener(mWearClient, this);
    }

    /**
     * Runs on a new thread because each await blocks until its call finishes. The node list is
     * fetched again on every call, nothing is sent when no node is connected, each message is sent
     * and awaited in turn, and the text is encoded with the platform default charset.
     */
    private void sendMessage(final String path, final String messageText) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mWearClient).await();
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(
                            mWearClient, node.getId(), path, messageText.getBytes()).await();
                }

            }
        }).start();
    }

    /**
     * Suspension of the Wearable client is not acted on.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Data item changes are not acted on.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

    }

    /**
     * Writes the count under APPLE_COUNT_KEY in the data item at /apple_count; the put is
     * asynchronous and its result is not checked.
     */
    public void SyncApples(int appleCount) {
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/apple_count");
        putDataMapReq.getDataMap().putInt(APPLE_COUNT_KEY, appleCount);
        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
        Wearable.DataApi.putDataItem(mWearClient, putDataReq);
    }

    /**
     * Same as SyncApples, for the coin count at /coin_count.
     */
    public void SyncCoins(int coinCount) {
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/coin_count");
        putDataMapReq.getDataMap().putInt(COIN_COUNT_KEY, coinCount);
        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
        Wearable.DataApi.putDataItem(mWearClient, putDataReq);
    }

    /**
     * The whole item list goes as one string under WORN_ITEM_KEY at /worn_items.
     */
    public void SyncItems(String itemListString) {
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/worn_items");
        putDataMapReq.getDataMap().putString(WORN_ITEM_KEY, itemListString);
        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
        Wearable.DataApi.putDataItem(mWearClient, putDataReq);
    }

    /**
     * Two separate path checks, each sending an empty argument to one handler method on the Unity
     * object; the message payload is not read and other paths are ignored.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equalsIgnoreCase(CHECKIN_PATH)){
            UnityPlayer.UnitySendMessage(WEAR_MESSAGE_HANDLER, "CheckinMessageHandler", "");
        }

        if(messageEvent.getPath().equalsIgnoreCase(EAT_APPLE_PATH)) {
            UnityPlayer.UnitySendMessage(WEAR_MESSAGE_HANDLER, "EatAppleHandler", "");
        }
    }
}
