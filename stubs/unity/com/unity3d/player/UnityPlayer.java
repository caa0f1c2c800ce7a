// Stands in for Unity's com.unity3d.player.UnityPlayer: keeps currentActivity, and records and
// prints each UnitySendMessage instead of delivering it to a Unity GameObject.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println("UnitySendMessage: " + line);
	}
}
