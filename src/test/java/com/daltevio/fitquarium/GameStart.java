/*
 * A walkthrough that asserts nothing and passes unless a call throws. It launches whatever
 * activity the manifest names for launch, records two step samples in the Fit history, and makes
 * the game's calls in order. It then prints what reached the game and the watch.
 */
package com.daltevio.fitquarium;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.Watch;
import com.lorleto.ParsePluginActivity;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches the game's activity, and this plays the part of the game's scripts,
 * since Unity can't run here. Run it with mvn -B test -Dtest=GameStart.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void play() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.daltevio.fitquarium");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast needs the launcher to be ParsePluginActivity, which AppTest also asserts.
        ParsePluginActivity game = (ParsePluginActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Dates are parsed in the device's default zone; both samples start inside the daily
        // query's range below, one on each day.
        Fitness.HistoryApi.recordSteps(minute.parse("2026-12-10 09:15").getTime(), minute.parse("2026-12-10 09:45").getTime(), 2400);
        Fitness.HistoryApi.recordSteps(minute.parse("2026-12-11 18:00").getTime(), minute.parse("2026-12-11 18:20").getTime(), 1300);

        // Sign-in goes first, as in GoogleFitTest, before any history query.
        game.RequestGoogleFit("DataControllerObject");
        game.QueryFitnessDataDaily("2026-12-10T00:00:00.000Z", "2026-12-12T00:00:00.000Z", "DataControllerObject", "StepsReceived");
        game.SyncApples(12);
        game.SendMessageFromUnity("/tank_status", "all fish fed");
        // poll waits up to five seconds and gives null if nothing arrives; the message.path read
        // below would then throw.
        Watch.Message message = Watch.received.poll(5, TimeUnit.SECONDS);

        System.out.println("Reached the game:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("  " + item.msg);
        }
        System.out.println("Reached the watch:");
        System.out.println("  message " + message.path + ": " + new String(message.data));
        // The value kept at a path is the last one synced, here the 12 apples.
        System.out.println("  apples: " + Watch.data.get("/apple_count").getInt("com.lorleto.key.apple_count"));
    }
}
