/*
 * Each test builds an intent the way Android would send it, lets the package manager choose the
 * target from the app's manifest, and runs that activity through Robolectric. It then checks what
 * reached the game by reading the log lines kept under UnityPlayer.TAG. The start test also sends
 * watch messages, to show they pass only while the launcher activity runs.
 */
package com.daltevio.fitquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.wearable.Watch;
import com.lorleto.ParsePluginActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The manifest's start and URL hand-offs, each through the activity that Android picks. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** What reached the game, read from the UnityPlayer stand-in's log. */
    public static List<String> game() {
        // Robolectric clears ShadowLog between tests, so this list holds only the current test's
        // messages, in logged order; the exact-list checks here and in the lorleto tests rely on
        // that.
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // Resolving with no flags matches the manifest's intent filters as Android does; if
        // nothing matches, info is null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setClassName makes the intent explicit, so the built activity's getIntent() is the
        // resolved intent with its data; setup() takes it through create, start and resume.
        return Robolectric.buildActivity(activity, intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup();
    }

    @Test
    public void launcherStartsParsePluginActivityWithItsWatch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.daltevio.fitquarium");
        assertEquals(ParsePluginActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = start(launch);
        assertTrue(ParsePluginActivity.isRunning);
        Watch.sendToPhone("/checkin");
        assertEquals(List.of("JavaMessageHandler.CheckinMessageHandler()"), game());

        // Pausing and stopping clears the flag, so the second check-in must be dropped and the
        // count stays at one.
        controller.pause().stop();
        assertFalse(ParsePluginActivity.isRunning);
        Watch.sendToPhone("/checkin");
        assertEquals(1, game().size());
        controller.destroy();
    }

    @Test
    public void fitquariumUrlGoesToMainThreadProcessQueue() throws Exception {
        Activity activity = start(view("fitquarium://auth?code=42")).get();
        assertEquals("com.daltevio.fitbiturlhandler.UrlHanderActivity", activity.getClass().getName());
        assertEquals(List.of("MainThreadProcessQueue.OpenedURL(fitquarium://auth?code=42)"), game());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lorletoUrlGoesToSharedMonoBehavior() throws Exception {
        Activity activity = start(view("lorleto://open/tank")).get();
        assertEquals("com.lorleto.HMDeepLinkingActivity", activity.getClass().getName());
        assertEquals(List.of("SharedMonoBehavior.OpenedURL(lorleto://open/tank)"), game());
        assertTrue(activity.isFinishing());
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }
}
