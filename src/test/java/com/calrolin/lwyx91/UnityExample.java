/*
 * Asserts nothing; its result is console output. ShadowLog.stream sends every log line to standard
 * output, the Unity messages among them, and each non-void return is printed beside its call name.
 */
package com.calrolin.lwyx91;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game script's part: launches MainActivity, then calls its methods by name, as Unity's
 * AndroidJavaObject.Call does, from the system property "calls" ("Name,arg,arg;Name").
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no property, the split gives one empty call, which matches no method name, so only
		// the launch runs.
		for (String call : System.getProperty("calls", "").split(";"))
		{
			// The limit of -1 keeps trailing empty fields, so "NdInit,114,,true" still yields
			// three arguments, the middle one empty.
			String[] parts = call.split(",", -1);
			for (Method method : MainActivity.class.getMethods())
			{
				Class<?>[] types = method.getParameterTypes();
				// Only name and argument count are compared, so every public overload with that
				// count is invoked.
				if (!method.getName().equals(parts[0]) || types.length != parts.length - 1)
				{
					continue;
				}
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++)
				{
					String arg = parts[i + 1];
					// Any other parameter type gets the raw string. A bad int or float throws
					// NumberFormatException, and any boolean text other than true, in any case,
					// becomes false.
					args[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == float.class ? Float.valueOf(arg)
							: types[i] == boolean.class ? (Object) Boolean.valueOf(arg) : arg;
				}
				Object result = method.invoke(activity, args);
				if (method.getReturnType() != void.class)
				{
					System.out.println(parts[0] + " returned " + result);
				}
				// Idling after each call lets posted callbacks log before the next call starts.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}
}
