/*
 * Checks the SDK's remaining game calls: the generic request, ad consent and push settings, logs
 * and device calls, permissions, the install referrer, cached downloads and the PP interface used
 * directly. Most tests connect a UnityHost to the local ApiServer, drive it with text commands and
 * then read Unity frames, the server's recorded members, requests and logs, or Robolectric
 * shadows. Answers collects PPCallback results, ForwardReceiver collects forwarded referrers and
 * Contacts answers the address-book queries. Static state touched by a test (install referrer,
 * default time zone, server) is put back in tearDown.
 */
package com.brareno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;

import com.android.installreferrer.api.InstallReferrerClient;
import com.brareno.ChunkedServer;
import com.brareno.GameHost;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.ReferrerReceiver;
import com.brareno.example.UnityHost;
import com.brareno.stubs.server.ApiServer;
import com.brareno.ui.internal.GoogleAdidTask;
import com.brareno.ui.internal.UIHelper;
import com.brareno.unity3d.CachedWWW;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Jobs 10, 12, 15, 19-24: the generic call, consent and push settings, logs, device, referrer, cached download, PP's other calls. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private UnityHost host;
	/**
	 * Saved at construction so a test that changes the default zone gets it restored after it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		if (host != null && host.server() != null)
			host.server().stop();
		// The install referrer is static; clearing it keeps the referrer test's values from
		// reaching later tests.
		InstallReferrerClient.setInstallReferrer(null, 0, 0);
		TimeZone.setDefault(zone);
	}

	/** Answers of a PP call, as a game's callback would get them. */
	private static final class Answers implements PPCallback {
		/**
		 * Success and error bodies are kept in arrival order, so index 0 is the first answer of
		 * that kind.
		 */
		final List<String> ok = new ArrayList<String>(), failed = new ArrayList<String>();

		@Override
		public void onSuccess(String data) {
			ok.add(data);
		}

		@Override
		public void onError(String data) {
			failed.add(data);
		}
	}

	/** The receiver the app lists in ReferrerReceiver's "forward" meta-data. */
	public static final class ForwardReceiver extends android.content.BroadcastReceiver {
		/**
		 * Static because Android builds the receiver itself; the test clears it before the
		 * broadcast.
		 */
		static final List<String> got = new ArrayList<String>();

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			got.add(intent.getStringExtra("referrer"));
		}
	}

	/** The device's address book with one contact; contact 1 has a photo. */
	public static final class Contacts extends ContentProvider {
		/**
		 * Set by the test before the photo query; the provider returns whatever is here as a
		 * one-column row.
		 */
		static byte[] photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Rows are positional against the caller's projection, so the contact row assumes two
			// columns and the photo row one.
			MatrixCursor cursor = new MatrixCursor(projection);
			// A URI not ending in the photo directory gets the single contact; a photo URI gets a
			// row only for contact 1, so any other id gets an empty cursor.
			if (!ContactsContract.Contacts.Photo.CONTENT_DIRECTORY.equals(uri.getLastPathSegment()))
				cursor.addRow(new Object[] { "Kim", "010-1234-5678" });
			else if ("1".equals(uri.getPathSegments().get(1)))
				cursor.addRow(new Object[] { photo });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ApiServer.Member member() {
		// Each test logs in once, so the first member is the one the calls act on.
		return host.server().members().iterator().next();
	}

	@Test
	public void requestAnswersWithTheServersBodyOrTheApiError() throws Exception {
		host = GameHost.connect("");
		// The POST saves level 3, the GET reads it back and /game/none fails, giving two onRequest
		// frames and one onRequestFail.
		host.run("call request [\"POST\",\"/game/save\",{\"level\":3},false,\"k1\",\"req\"]");
		host.run("call request [\"GET\",\"/game/save\",null,false,\"k2\",\"req\"]");
		host.run("call request [\"GET\",\"/game/none\",null,false,\"k3\",\"req\"]");

		List<String> answers = GameHost.frames("req", "onRequest");
		assertEquals(2, answers.size());
		for (String answer : answers) {
			JSONObject msg = new JSONObject(answer);
			assertEquals("/game/save", msg.getString("path"));
			assertEquals("3", msg.getJSONObject("value").getJSONObject("value").getString("level"));
		}
		// The fifth argument comes back as extra, so the second answer carries k2.
		assertEquals("k2", new JSONObject(answers.get(1)).getString("extra"));
		List<String> fails = GameHost.frames("req", "onRequestFail");
		assertEquals(1, fails.size());
		// A server-side error on the request surfaces as 999.
		assertEquals(999, new JSONObject(fails.get(0)).getInt("response_code"));
	}

	@Test
	public void consentAndPushSettingsReadBackAndReachTheServerAndFirebase() throws Exception {
		host = GameHost.connect("");
		host.run("call loginByGlobalGuest [\"login\"]");
		// First flag is the daytime ad consent, second the night one: true,false gives Y and N on
		// the server and subscribes AOS_AD but not AOS_NG.
		host.run("call setAdvertisePolicy [true,false]");
		assertEquals(true, host.run("call isAdvertiseTerm"));
		assertEquals(false, host.run("call isAdvertiseNightTerm"));
		assertEquals("Y", member().adTermsAgree);
		assertEquals("N", member().adNightAgree);
		assertTrue(FirebaseMessaging.getInstance().topics().contains("AOS_AD"));
		assertFalse(FirebaseMessaging.getInstance().topics().contains("AOS_NG"));

		// Flipping both gives N and Y, and AOS_NG is now subscribed.
		host.run("call setAdvertisePolicy [false,true,false]");
		assertEquals(false, host.run("call isAdvertiseTerm"));
		assertEquals("N", member().adTermsAgree);
		assertEquals("Y", member().adNightAgree);
		assertTrue(FirebaseMessaging.getInstance().topics().contains("AOS_NG"));

		// the local form stays on the device
		host.run("call setAdvertisePolicyLocal [true,false]");
		assertEquals(true, host.run("call isAdvertiseTerm"));
		assertEquals(false, host.run("call isAdvertiseNightTerm"));
		// The local form changed the reading but not the server's stored N.
		assertEquals("N", member().adTermsAgree);

		host.run("call setPushAllow [false]");
		assertEquals(false, host.run("call isPushAllow"));
		// setPushAllow reaches the server as N, while setLocalPushAllow only changes the device
		// reading.
		assertEquals("N", member().pushAllow);
		host.run("call setLocalPushAllow [false]");
		assertEquals(false, host.run("call isLocalPushAllow"));

		// Topic calls go straight to Firebase, so subscribing and unsubscribing are visible in its
		// topic set.
		host.run("call subscribeToTopicPush [\"news\"]");
		assertTrue(FirebaseMessaging.getInstance().topics().contains("news"));
		host.run("call unsubscribeFromTopicPush [\"news\"]");
		assertFalse(FirebaseMessaging.getInstance().topics().contains("news"));
	}

	@Test
	public void logsReachTheServerAndTheDeviceAnswers() throws Exception {
		host = GameHost.connect("");
		String adid = (String) host.run("call getAdvertisingID");
		assertFalse(adid.isEmpty());
		// a lookup made while the main thread waits for it
		ReflectionHelpers.setStaticField(GoogleAdidTask.class, "m_ADID", "NONE");
		assertEquals(adid, GoogleAdidTask.getADIDSync(RuntimeEnvironment.getApplication()));
		host.run("call logTrackingEvent [\"stage\",\"clear\"]");
		host.run("call sendDownloadLog [\"1.0\",1,3,5000,{\"time\":2}]");
		host.run("call sendelk [\"custom\",{\"a\":1}]");

		// The tracking event is the first custom request, carrying the advertising id as
		// tracking_id and the action given.
		Map<String, String> tracking = host.server().customRequests().get(0);
		assertEquals("/members/analytics/referrer/ANDROID", tracking.get("path"));
		assertEquals(adid, tracking.get("tracking_id"));
		assertEquals("clear", tracking.get("action"));
		List<ApiServer.LogEntry> logs = host.server().logs();
		assertEquals(2, logs.size());
		assertEquals("downloadtime", logs.get(0).index);
		// The expected 2500 equals the 5000 argument divided by the time of 2.
		assertEquals("2500", new JSONObject(logs.get(0).json).getString("speed"));
		assertEquals("custom", logs.get(1).index);
		assertEquals(1, new JSONObject(logs.get(1).json).getInt("a"));

		host.run("call vibrate [120]");
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow vibrator records the duration, so 120 ms must arrive unchanged.
		assertEquals(120, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void grantPermissionsAnswersItsListener() throws Exception {
		// Started without GameHost.connect, so no server is involved; the start frames are cleared
		// first.
		host = new UnityHost().start();
		UnityPlayer.clearSentMessages();
		assertEquals(false, host.run("call hasPermission [\"android.permission.CAMERA\"]"));
		host.run("call grantPermissions [\"perm\",\"android.permission.CAMERA\"]");
		// Answers the pending permission request, so the grant call answers onGrantPermissions
		// with code 0.
		host.run("permissions grant");
		assertEquals(0, new JSONObject(GameHost.frames("perm", "onGrantPermissions").get(0)).getInt("response_code"));
		assertEquals(true, host.run("call hasPermission [\"android.permission.CAMERA\"]"));

		host.run("call grantPermissions [\"perm\",\"android.permission.READ_CONTACTS\"]");
		host.run("permissions deny");
		// A denial answers onGrantPermissionsFail with 900 and adds no second success frame.
		assertEquals(900, new JSONObject(GameHost.frames("perm", "onGrantPermissionsFail").get(0)).getInt("response_code"));
		assertEquals(1, GameHost.frames("perm", "onGrantPermissions").size());
	}

	@Test
	public void theReferrerIsStoredForwardedAndSentOnce() throws Exception {
		// Set before connecting so the SDK finds the referrer, click time 100 and install time
		// 200.
		InstallReferrerClient.setInstallReferrer("utm_source=store", 100, 200);
		host = GameHost.connect("");
		PPImpl.getInstanceIfValid().sendReferrer();
		// Lets the send run; the server must then have exactly one referrer with all four fields.
		host.run("wait 300");
		List<Map<String, String>> sent = host.server().referrers();
		assertEquals(1, sent.size());
		assertEquals("utm_source=store", sent.get(0).get("referrer"));
		assertEquals("100", sent.get(0).get("click_time"));
		assertEquals("200", sent.get(0).get("install_begin_time"));
		assertEquals(PPImpl.getInstanceIfValid().getAdvertisingID(), sent.get(0).get("adid"));

		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Gives ReferrerReceiver a "forward" meta-data entry naming ForwardReceiver, registered
		// through the shadow package manager so the receiver can look it up.
		ActivityInfo info = pm.getReceiverInfo(new ComponentName(app, ReferrerReceiver.class), 0);
		info.metaData = new Bundle();
		info.metaData.putString("forward", ForwardReceiver.class.getName());
		shadowOf(pm).addOrUpdateReceiver(info);
		ForwardReceiver.got.clear();
		// One INSTALL_REFERRER broadcast must both store the referrer in the receiver's
		// preferences and pass it to ForwardReceiver.
		host.run("broadcast com.android.vending.INSTALL_REFERRER {\"referrer\":\"utm_source=ad\"}");
		assertEquals("utm_source=ad", app.getSharedPreferences(ReferrerReceiver.PREFKEY, Context.MODE_PRIVATE)
				.getString(ReferrerReceiver.REFERRER, null));
		assertEquals(Arrays.asList("utm_source=ad"), ForwardReceiver.got);
	}

	/** Android's own response cache: Robolectric's stand-in for it stores nothing. */
	@Implements(HttpResponseCache.class)
	public static final class DeviceResponseCache {
		static {
			// on a device the HTTP stack (OkHttp) is loaded before any cache is used; the cache needs its set-up
			new com.android.okhttp.OkHttpClient();
		}
	}

	@Test
	@Config(shadows = DeviceResponseCache.class)
	public void cachedWwwAnswersFromTheCacheAfterTheFirstFetch() throws Exception {
		host = GameHost.connect("");
		UnityPlayer.clearSentMessages();
		Activity activity = host.top();
		// The cache must be open before queries; it is closed at the end since it outlives the
		// activity.
		assertTrue(CachedWWW.open(activity));
		String url = "http://127.0.0.1:" + host.server().port() + "/banner/detail";
		CachedWWW www = new CachedWWW();
		CachedWWW.Task first = www.queryData(activity, "Loader", "OnData", "k1", url);
		host.run("wait 0");
		assertEquals(200, first.getStatusCode());
		assertFalse(first.isCached());
		// Request count after the first fetch, used to prove the second fetch never reaches the
		// server.
		int served = host.server().requests().size();

		CachedWWW.Task second = www.queryData(activity, "Loader", "OnData", "k2", url);
		host.run("wait 0");
		assertFalse(second.isBusy());
		assertTrue(second.isCached());
		assertEquals(new String(first.getData(), "UTF-8"), new String(second.getData(), "UTF-8"));
		assertEquals(served, host.server().requests().size());
		// Unity gets one message per finished task, carrying the key given to queryData, in order.
		assertEquals(Arrays.asList("k1", "k2"), UnityPlayer.getSentMessages());

		try (ChunkedServer dropped = new ChunkedServer("part of a banner".getBytes("UTF-8"), false)) {
			CachedWWW.Task cut = www.queryData(activity, "Loader", "OnData", "k3", dropped.url("/banner/detail"));
			host.run("wait 0");
			// A fetch from the second server ends with status 502 and no data.
			assertEquals(502, cut.getStatusCode());
			assertFalse(cut.hasData());
		}
		CachedWWW.close();
	}

	@Test
	public void ppsOtherCallsRoundTrip() throws Exception {
		// Registered under the contacts authority before connecting so exportContacts reads from
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		host = GameHost.connect("");
		host.run("call loginByGlobalGuest [\"login\"]");
		PP pp = PPImpl.getInstanceIfValid();

		Answers contacts = new Answers();
		// The call returns the count read from the provider's one row, and the server records the
		// same count.
		assertEquals(1, pp.exportContacts(contacts));
		host.run("wait 0");
		assertEquals(1, new JSONObject(contacts.ok.get(0)).getInt("value"));
		assertEquals(1, member().contactCount);

		Answers set = new Answers(), get = new Answers();
		pp.setpushgroup(set, "1", "night");
		host.run("wait 0");
		// getpushgroup runs after the set has finished, so it reads back the stored order.
		pp.getpushgroup(get);
		host.run("wait 0");
		assertEquals(1, set.ok.size());
		assertEquals("night", member().pushOrder);
		assertEquals("night", new JSONObject(get.ok.get(0)).getString("push_order"));

		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		// GMT+09:00 is 9 × 3600 = 32400 seconds ahead.
		assertEquals("32400", pp.getTimeZoneOffset());
		assertNotEquals("", pp.getGcmRegistrationId());
		// The registration id must be the push token the server stored for the member.
		assertEquals(member().pushToken, pp.getGcmRegistrationId());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3 × 2 PNG; decoding the provider's bytes must give the same width and height back.
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Contacts.photo = png.toByteArray();
		Bitmap photo = pp.getContactsProfileImage("1");
		assertEquals(3, photo.getWidth());
		assertEquals(2, photo.getHeight());
		// Contact 2 gets an empty cursor from Contacts, so no bitmap is made.
		assertNull(pp.getContactsProfileImage("2"));

		// a new profile picture, uploaded with no image view to show it
		File face = File.createTempFile("face", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		Files.write(face.toPath(), png.toByteArray());
		final List<Boolean> uploaded = new ArrayList<Boolean>();
		// The last argument is null, the image view left out; success must deliver true and the
		// server must store the file's bytes unchanged.
		UIHelper.uploadImage(new ImageLibraryItem(photo, face.getPath(), 0), host.top(), new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				uploaded.add(result);
			}
		}, null);
		host.run("wait 0");
		assertEquals(Arrays.asList(true), uploaded);
		assertArrayEquals(png.toByteArray(), member().profileImage);
	}
}
