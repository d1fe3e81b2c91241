/*
 * Forwards the data URI of the intent that launched it to Unity's MainThreadProcessQueue object as
 * an OpenedURL message, then closes itself.
 */
package com.daltevio.fitbiturlhandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UrlHanderActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Unity", "Fuck me running jesus");
		Intent intent = getIntent();
		String url = intent.getDataString();
		try 
		{
			UnityPlayer.UnitySendMessage("MainThreadProcessQueue", "OpenedURL", url);
        } 
		catch (Exception e) 
		{
        	Log.e("Unity", "UnitySendMessage failed" + e.getMessage());
        }
		// This runs after the try/catch, so a failed send still closes the activity.
		finish();
	}
}
