/*
 * Each test builds ParsePluginActivity from the launch intent and talks to the watch through the
 * static Watch class. Messages sent to the watch queue in Watch.received, synced values stay in
 * Watch.data by path, and sendToPhone plays a message from the watch. @After tears down only the
 * activity started last.
 */
package com.lorleto;

import static com.daltevio.fitquarium.AppTest.game;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.wearable.Watch;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The watch and push data, as the game and the watch reach the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class WearTest {
    private ActivityController<ParsePluginActivity> controller;

    private ParsePluginActivity start(Intent intent) {
        controller = Robolectric.buildActivity(ParsePluginActivity.class, intent).setup();
        return controller.get();
    }

    private static Intent launch() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.daltevio.fitquarium");
    }

    @After
    public void stopActivity() {
        controller.pause().stop().destroy();
    }

    @Test
    public void messagesFromTheGameReachTheWatch() throws Exception {
        // The queue is static and may still hold messages from earlier tests.
        Watch.received.clear();
        ParsePluginActivity activity = start(launch());
        activity.SendMessageFromUnity("/fish_fed", "3 fish");
        // poll waits up to five seconds for the message to arrive.
        Watch.Message message = Watch.received.poll(5, TimeUnit.SECONDS);
        assertEquals("watch", message.nodeId);
        assertEquals("/fish_fed", message.path);
        assertArrayEquals("3 fish".getBytes(), message.data);

        activity.StartWearableApp();
        message = Watch.received.poll(5, TimeUnit.SECONDS);
        assertEquals("/start_activity", message.path);
        // The start request carries an empty payload.
        assertEquals(0, message.data.length);
    }

    @Test
    public void watchHoldsTheLatestSyncedCounts() {
        ParsePluginActivity activity = start(launch());
        activity.SyncApples(3);
        activity.SyncApples(5);
        activity.SyncCoins(40);
        activity.SyncItems("hat,scarf");
        // Each sync replaces the item at its path, so 3 then 5 leaves 5.
        assertEquals(5, Watch.data.get("/apple_count").getInt("com.lorleto.key.apple_count"));
        assertEquals(40, Watch.data.get("/coin_count").getInt("com.lorleto.key.coin_count"));
        assertEquals("hat,scarf", Watch.data.get("/worn_items").getString("com.lorleto.key.worn_items"));
    }

    @Test
    public void watchMessagesReachTheGame() {
        start(launch());
        Watch.sendToPhone("/EAT_APPLE");
        Watch.sendToPhone("/CheckIn");
        Watch.sendToPhone("/feed");
        // "/CheckIn" reaches the same handler that "/checkin" does in AppTest, while "/feed"
        // reaches nothing.
        assertEquals(List.of("JavaMessageHandler.EatAppleHandler()", "JavaMessageHandler.CheckinMessageHandler()"), game());
    }

    @Test
    public void pushMessageIsTheNormalizedDataExtra() {
        // The com.parse.Data extra comes back re-serialized without spaces.
        assertEquals("{\"alert\":\"Feed your fish\"}",
                start(launch().putExtra("com.parse.Data", "{ \"alert\" : \"Feed your fish\" }")).GetPushMessage());
    }

    @Test
    public void pushMessageIsEmptyWithoutValidData() {
        assertEquals("", start(launch()).GetPushMessage());
        // start() replaces controller, so each activity but the last is torn down here.
        controller.pause().stop().destroy();
        assertEquals("", start(launch().putExtra("com.parse.Channel", "fish")).GetPushMessage());
        controller.pause().stop().destroy();
        // Missing data, a channel alone, or text that isn't JSON all give an empty string.
        assertEquals("", start(launch().putExtra("com.parse.Data", "not json")).GetPushMessage());
    }
}
