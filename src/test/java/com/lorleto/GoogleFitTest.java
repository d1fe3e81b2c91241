/*
 * Each test runs once for each activity row, calling the activity's methods by reflection by name,
 * so the two classes need no shared type. The zone is pinned to GMT+02:00 for each test and
 * restored after, and the static sign-in answer is reset. Expected timestamps thus read +0200 and
 * show the query's times taken as device clock times despite the trailing Z.
 */
package com.lorleto;

import static com.daltevio.fitquarium.AppTest.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daltevio.googlefitplugin.GoogleFitPlugin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.SignIn;
import com.google.android.gms.fitness.Fitness;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sign-in and step history, as the game calls them on each of the two Unity activities. Each
 * activity reads its own month of history, since the recorded steps stay for the whole run.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GoogleFitTest {
    /**
     * Only its action is checked: it is the resolution a refused connection carries and the screen
     * the activity must start.
     */
    private static final Intent CONSENT = new Intent("com.google.android.gms.auth.CONSENT");

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> activities() {
        // Each row gives the activity class and the month prefix that record() and the queries
        // use.
        return Arrays.asList(new Object[][] {
                {ParsePluginActivity.class, "2026-03"}, {GoogleFitPlugin.class, "2026-04"}});
    }

    private final Class<? extends Activity> activityClass;
    private final String month;
    private final TimeZone deviceZone = TimeZone.getDefault();
    private ActivityController<? extends Activity> controller;

    public GoogleFitTest(Class<? extends Activity> activityClass, String month) {
        this.activityClass = activityClass;
        this.month = month;
    }

    @Before
    public void startActivity() throws Exception {
        // Pinning the offset makes record()'s local times and the +0200 in expected strings
        // independent of the machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        if (activityClass == GoogleFitPlugin.class) {
            // Its client and flags are static: each test starts as a fresh game does.
            for (String name : new String[] {"mFitnessClient", "authInProgress", "usingGoogleFit"}) {
                Field field = GoogleFitPlugin.class.getDeclaredField(name);
                field.setAccessible(true);
                // The fields are static, so null is passed as the instance; boolean fields get
                // false and the others null. A renamed field makes getDeclaredField throw.
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        }
        controller = Robolectric.buildActivity(activityClass).setup();
    }

    @After
    public void stopActivity() {
        // SignIn.answer is static, so a refusal left set would leak into the next test's sign-in.
        SignIn.answer = null;
        controller.pause().stop().destroy();
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void signInSendsLoginComplete() throws Exception {
        call("RequestGoogleFit", "FitCallback");
        assertEquals(List.of("FitCallback.LoginComplete()"), game());
        assertTrue((Boolean) call("isGoogleFitConnected"));
    }

    @Test
    public void hourlyQuerySendsTheStepsOfEachHour() throws Exception {
        call("RequestGoogleFit", "FitCallback");
        record("-01T08:10", 100);
        record("-01T08:40", 50);
        record("-01T10:05", 30);
        record("-01T11:00", 7);
        // Samples at 08:10 and 08:40 share the 08:00–09:00 bucket (150), 10:05 gives 30, and 11:00
        // starts at the range's end and is left out. The empty 09:00 hour sends no entry at all.
        call("QueryFitnessDataHourly", month + "-01T08:00:00.000Z", month + "-01T11:00:00.000Z", "Steps", "Hourly");
        assertEquals(List.of(
                month + "-01 08:00:00.000+0200 " + month + "-01 09:00:00.000+0200 150",
                month + "-01 10:00:00.000+0200 " + month + "-01 11:00:00.000+0200 30"), points("Steps.Hourly"));
    }

    @Test
    public void dailyQuerySendsTheStepsOfEachDay() throws Exception {
        call("RequestGoogleFit", "FitCallback");
        record("-10T09:00", 1000);
        record("-11T18:30", 2000);
        record("-11T23:59", 500);
        // Day 10 gets 1000; day 11 gets 2000 + 500 = 2500. The 23:59 sample ends at midnight but
        // counts for the 11th, since samples go by their start.
        call("QueryFitnessDataDaily", month + "-10T00:00:00.000Z", month + "-12T00:00:00.000Z", "Steps", "Daily");
        assertEquals(List.of(
                month + "-10 00:00:00.000+0200 " + month + "-11 00:00:00.000+0200 1000",
                month + "-11 00:00:00.000+0200 " + month + "-12 00:00:00.000+0200 2500"), points("Steps.Daily"));
    }

    @Test
    public void queryOnAnEmptyRangeSendsAnEmptyObject() throws Exception {
        call("RequestGoogleFit", "FitCallback");
        call("QueryFitnessDataDaily", month + "-20T00:00:00.000Z", month + "-22T00:00:00.000Z", "Steps", "Daily");
        // No sample of this month falls on the 20th or 21st, so the callback's JSON object has no
        // entries.
        assertTrue(game().contains("Steps.Daily({})"));
    }

    @Test
    public void refusalWithoutResolutionSendsLoginFailed() throws Exception {
        SignIn.answer = new ConnectionResult(ConnectionResult.SERVICE_MISSING, null);
        call("RequestGoogleFit", "FitCallback");
        // The failure text is the ConnectionResult's toString, with no resolution.
        assertEquals(List.of("FitCallback.LoginFailed(ConnectionResult{errorCode=SERVICE_MISSING, resolution=null})"), game());
        assertFalse((Boolean) call("isGoogleFitConnected"));
        // Only GoogleFitPlugin is checked to send nothing for a query after a failed sign-in.
        if (activityClass == GoogleFitPlugin.class) {
            call("QueryFitnessDataDaily", month + "-20T00:00:00.000Z", month + "-22T00:00:00.000Z", "Steps", "Daily");
            assertEquals(1, game().size());
        }
    }

    @Test
    public void consentScreenStartsOnceAndItsOkConnects() throws Exception {
        SignIn.answer = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, CONSENT);
        call("RequestGoogleFit", "FitCallback");
        ShadowActivity.IntentForResult consent = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(CONSENT.getAction(), consent.intent.getAction());
        // The consent screen must be started for result with request code 1.
        assertEquals(1, consent.requestCode);

        // Neither a second request nor one after recreation may open another consent screen while
        // the first is pending.
        call("RequestGoogleFit", "FitCallback");
        controller.recreate();
        call("RequestGoogleFit", "FitCallback");
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        SignIn.answer = null;
        // A cancelled consent sends nothing; only RESULT_OK leads to a connect that now succeeds.
        shadowOf(controller.get()).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), game());
        shadowOf(controller.get()).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("FitCallback.LoginComplete()"), game());
    }

    private Object call(String name, Object... args) throws Exception {
        // getMethods lists public methods, inherited ones included, and the first whose name
        // matches is used; arguments must fit its parameters, and a boolean comes back boxed.
        for (Method method : activityClass.getMethods()) {
            if (method.getName().equals(name)) {
                return method.invoke(controller.get(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private void record(String dayAndTime, int steps) throws Exception {
        // Parsed in the default zone pinned by @Before, so "-01T08:10" is 08:10 at +02:00; each
        // sample lasts one minute.
        long start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(month + dayAndTime).getTime();
        Fitness.HistoryApi.recordSteps(start, start + 60_000, steps);
    }

    /** Start, End and Steps of each entry that the callback received, in time order. */
    private static List<String> points(String callback) throws Exception {
        // findFirst().get() throws if the callback never arrived; the text between "callback(" and
        // the last ")" is a JSON object.
        String message = game().stream().filter(m -> m.startsWith(callback + "(")).findFirst().get();
        JSONObject entries = new JSONObject(message.substring(callback.length() + 1, message.length() - 1));
        List<String> points = new ArrayList<>();
        for (String key : (Iterable<String>) entries::keys) {
            JSONObject entry = entries.getJSONObject(key);
            points.add(entry.getString("Start") + " " + entry.getString("End") + " " + entry.getInt("Steps"));
        }
        // The JSON keys' order isn't relied on; since each string starts with its Start time in
        // one fixed format, sorting puts them in time order.
        Collections.sort(points);
        return points;
    }
}
