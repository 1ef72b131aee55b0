// Stand-in for Unity's player: the engine would call methodName on the scene's object; this logs
// the call instead.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
