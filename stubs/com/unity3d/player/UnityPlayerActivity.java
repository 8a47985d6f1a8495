// Stands in for the Unity engine: the game's activity is a plain Activity here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
