/*
 * Starts the example UnityHost against a local API server and reads back the messages sent to
 * Unity. connect clears earlier messages first, so frames sees only the current test's traffic.
 */
package com.brareno;

import com.brareno.example.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/** The example's host, started as Unity starts the SDK, with the API server stand-in and setProperties pointing at it. */
public final class GameHost {
	private GameHost() {
	}

	/** {@code extra}: more setProperties entries, e.g. {@code "android_target_market":"ONESTORE",} */
	public static UnityHost connect(String extra) throws InterruptedException {
		UnityPlayer.clearSentMessages();
		UnityHost host = new UnityHost().start();
		host.run("server start");
		host.run("call setProperties [{" + extra + "\"target_server\":0,\"develop_env_server_host\":\"127.0.0.1\","
				+ "\"develop_env_server_port\":${port},\"app_id\":1,\"app_key\":\"key\",\"app_secret\":\"secret\"}]");
		return host;
	}

	/** The frames Unity got for a listener and callback name, e.g. ("login", "onLogin"): their bodies, joined. */
	public static List<String> frames(String listener, String callback) {
		List<String> bodies = new ArrayList<>();
		StringBuilder body = new StringBuilder();
		for (String frame : UnityPlayer.getSentMessages()) {
			// A limit of five fields keeps any | inside the body in parts[4]. Bodies of matching
			// frames are joined until a frame whose third and fourth fields are equal completes
			// one message.
			String[] parts = frame.split("\\|", 5);
			if (!parts[0].equals(listener) || !parts[1].equals(callback))
				continue;
			body.append(parts[4]);
			if (parts[2].equals(parts[3])) {
				bodies.add(body.toString());
				body.setLength(0);
			}
		}
		return bodies;
	}
}
