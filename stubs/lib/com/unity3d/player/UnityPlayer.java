// Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity's Android player, not on Maven Central):
// only the members the SDK calls. UnitySendMessage prints each frame and keeps it for tests.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** The game's activity, set by the host as Unity would. */
	public static Activity currentActivity;

	private static final List<String> sentMessages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		synchronized (sentMessages) {
			sentMessages.add(message);
		}
		System.out.println("UnitySendMessage " + gameObject + "." + methodName + " " + message);
	}

	/** Test hook: the messages (frames) sent so far, oldest first. */
	public static List<String> getSentMessages() {
		synchronized (sentMessages) {
			return new ArrayList<String>(sentMessages);
		}
	}

	/** Test hook: forgets the messages sent so far. */
	public static void clearSentMessages() {
		synchronized (sentMessages) {
			sentMessages.clear();
		}
	}
}
