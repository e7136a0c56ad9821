/*
 * Forwards a method name and message to the Unity side, splitting long messages into numbered
 * chunks of at most 850 characters so the receiver can reassemble them. Every frame goes to the
 * BrareNo object's OnEvent2 method.
 */
package com.brareno.ui.internal;

import android.text.TextUtils;

import com.brareno.core.internal.util.PPLog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class UnityMessageSender {
	private static final String MESSAGE_SPLIT = "|";
	
	// Maximum length of one message chunk sent to Unity
	private static final int MESSAGE_LIMIT_LENGTH = 850;

	private static void UnityMessage(String target, String method, String msg) {

		String baseMsg = target + MESSAGE_SPLIT + method + MESSAGE_SPLIT;
		if (TextUtils.isEmpty(msg)) {
			// An empty or null message still sends one frame, "main|method|1|1|", with an empty
			// body.
			String value = baseMsg + "1" + MESSAGE_SPLIT + "1" + MESSAGE_SPLIT;
			UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", value);
		} else {
			List<String> bodyAry = makeUnityMsgBody(msg);
			sendUnitySplitsMessage(baseMsg, bodyAry);
		}
	}

	public static void UnityMessageToMain(String method, String msg) {
		UnityMessage("main", method, msg);
	}
	
	private static List<String> makeUnityMsgBody(String msg) {
		List<String> bodyAry = new ArrayList<String>();
		String body = TextUtils.isEmpty(msg) ? "" : msg;
		// For 2000 characters this yields chunks of 850, 850 and 300; for exactly 1700 the empty
		// remainder is still added as a third chunk.
		while(body.length() > MESSAGE_LIMIT_LENGTH) {
			bodyAry.add(body.substring(0, MESSAGE_LIMIT_LENGTH));
			body = body.substring(MESSAGE_LIMIT_LENGTH);
		}
		if(msg.length() > 0) {
			bodyAry.add(body);
		}
		return bodyAry;
	}
	
	// Each chunk is sent as: base|index|count|body
	private static void sendUnitySplitsMessage(String baseMsg, List<String> bodyAry) {
		for(int i = 0; i < bodyAry.size(); i++) {
			String sendMsg = baseMsg + (i + 1) + MESSAGE_SPLIT + bodyAry.size() + MESSAGE_SPLIT + bodyAry.get(i);
			logd("[UnitySplitMessage]" + sendMsg);
			UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", sendMsg);
		}
	}

	public static void logd(String msg) {
		PPLog.d("pplus_unity", msg);
	}
}
