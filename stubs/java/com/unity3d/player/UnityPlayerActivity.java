// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: a plain Activity with no engine.
// GameActivity's overrides reach android.app.Activity through it, with Activity's own visibility.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
