/*
 * Forwards the launching intent's data URI string to the OpenedURL method of the Unity object
 * SharedMonoBehavior, then finishes at once so no screen stays up.
 */
package com.lorleto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class HMDeepLinkingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String appLinkData   = intent.getDataString();
        UnityPlayer.UnitySendMessage("SharedMonoBehavior", "OpenedURL", appLinkData);
        super.onCreate(savedInstanceState);
        finish();
    }
}
