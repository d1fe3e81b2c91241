/*
 * Stand-in for UniWebView's AndroidPlugin activity: a plain UnityPlayerActivity, with no web view.
 */
package com.onevcat.uniwebview;

import com.unity3d.player.UnityPlayerActivity;

public class AndroidPlugin extends UnityPlayerActivity {
}
