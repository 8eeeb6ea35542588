// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): holds the running game's
// activity and logs the messages that plug-ins send to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
  public static Activity currentActivity;

  public static void UnitySendMessage(String gameObject, String methodName, String message) {
    Log.i("Unity", "UnitySendMessage " + gameObject + "." + methodName + ": " + message);
  }
}
