/*
 * Tests PPCore against a local ApiServer. Each test gets a fresh server and a core initialised to
 * point at it, calls the API with an Answer callback, and pumps the main looper until the answer
 * arrives. The later tests go below the API layer: the cache, temp files, the file download
 * handler, composite responses and form posting, using ChunkedServer for raw HTTP.
 */
package com.brareno.core.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.brareno.ChunkedServer;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPFileUtil;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.ImageCallback;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.FileGetRequestHandler;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.task.ServerRequestThread;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.stubs.server.ApiServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PPCoreTest {

	/** Keeps what the callback got. */
	static class Answer<T> extends ApiCallbackAdapter<T> {
		/**
		 * done is volatile and written after value or error. Once await's loop reads done as true,
		 * the result written before it is therefore visible.
		 */
		volatile boolean done;
		T value;
		Throwable error;

		@Override
		public void onSuccess(T result) {
			value = result;
			done = true;
		}

		@Override
		public void onError(Throwable t) {
			error = t;
			done = true;
		}
	}

	private ApiServer server;

	@Before
	public void setUp() {
		server = new ApiServer().start();
		initCore(server.port());
	}

	@After
	public void tearDown() {
		server.stop();
		// Restores the default that silentServerTimesOut lowers. setRequestTimeout is static, so
		// the lowered value would otherwise carry into later tests.
		PPCore.setRequestTimeout(10000);
	}

	/** As setProperties does: DEV, with the host and port of a server on this machine. */
	private static void initCore(int port) {
		PPConfig.OptionalConfig oc = new PPConfig.OptionalConfig();
		oc.developEnvServerHost = "127.0.0.1";
		oc.developEnvServerPort = port;
		// silentServerTimesOut calls this again to point the core at a different port.
		PPCore.init(RuntimeEnvironment.getApplication(), new PPConfig(7L, "key", "secret", PPConfig.ApiServer.DEV, false, oc), null, null);
	}

	/** Runs the main looper (and its clock) until the callback has answered. */
	private static <T> Answer<T> await(Answer<T> answer) throws InterruptedException {
		// Gives up after 15 s of wall time. Each round advances the looper clock by 10 ms so
		// delayed posts such as timeouts fire, then sleeps 5 ms so worker threads can progress.
		long deadline = System.currentTimeMillis() + 15000;
		while (!answer.done && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertTrue("no answer", answer.done);
		return answer;
	}

	private static Member login() throws InterruptedException {
		Answer<Member> login = new Answer<Member>();
		// The assertion below stops the calling test here if the login failed.
		PPCore.getInstance().loginByGuest_share(login, "1.8", true, true, true, false, "thread-1");
		assertNull(await(login).error);
		return login.value;
	}

	@Test
	public void guestLoginKeepsTokenAndMember() throws Exception {
		PPCore core = PPCore.getInstance();
		// Nothing is logged in yet, because setUp has just initialised the core.
		assertEquals(0, core.getMemerId());

		Member member = login();

		// setUp started an empty server, so the only member is the one this login created.
		ApiServer.Member onServer = server.members().iterator().next();
		assertEquals(core.getUdid(), onServer.udid);
		assertEquals("Y", onServer.adTermsAgree);
		assertEquals(onServer.memberId, member.getMemberId());
		assertEquals(onServer.memberId, core.getMemerId());
		assertEquals(onServer.token, core.getAccessToken());
		assertTrue(core.isLoggedIn());
		assertTrue(core.getJsonLoginResult().contains(onServer.token));
	}

	@Test
	public void pushGroupComesBackAsJsonObject() throws Exception {
		login();
		String token = PPCore.getInstance().getAccessToken();
		Answer<String> set = new Answer<String>();
		PPCore.getInstance().setpushgroup(set, token, "7", "event,notice");
		assertNull(await(set).error);

		Answer<JSONObject> get = new Answer<JSONObject>();
		PPCore.getInstance().getpushgroup(get, token);
		assertEquals("event,notice", await(get).value.getString("push_order"));
	}

	@Test
	public void apiErrorsReachOnError() throws Exception {
		login();
		Answer<Boolean> finish = new Answer<Boolean>();
		// The server answers finishPurchase for P404 with the pay-verify result code. That arrives
		// as an ApiFailException but not as a token expiry.
		PPCore.getInstance().finishPurchase("P404", finish);
		ApiFailException failed = (ApiFailException) await(finish).error;
		assertFalse(failed instanceof TokenExpiredException);
		assertEquals(ErrorCode.API_ERR_PAY_VERIFY.code, failed.resultCode);

		// Once the server rejects tokens, the expired-token error must also leave the core logged
		// out.
		server.expireTokens();
		Answer<String> allow = new Answer<String>();
		PPCore.getInstance().setPushAllow(allow, false);
		assertTrue(await(allow).error instanceof TokenExpiredException);
		assertFalse(PPCore.getInstance().isLoggedIn());
	}

	@Test
	public void httpErrorStatusIsRequestFailure() throws Exception {
		login();
		Answer<List<GoogleIAPResult>> verify = new Answer<List<GoogleIAPResult>>();
		// The server rejects the non-JSON receipt with HTTP 400. That arrives as a
		// RequestFailException wrapping a PPException, not as an API result code.
		PPCore.getInstance().registerProductOfGooglePlayMarketV3("thread-2", "not json", verify);
		RequestFailException failed = (RequestFailException) await(verify).error;
		assertTrue(failed.throwable instanceof PPException);
		assertTrue(failed.getMessage().contains("400"));
	}

	@Test
	public void silentServerTimesOut() throws Exception {
		// This socket listens but never accepts, so connecting works but no reply ever comes. Only
		// the 300 ms timeout can end the call.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			initCore(silent.getLocalPort());
			PPCore.setRequestTimeout(300);
			Answer<List<String>> apps = new Answer<List<String>>();
			PPCore.getInstance().listCrackApps(apps);
			assertTrue(await(apps).error instanceof TimeoutException);
		}
	}

	@Test
	public void theDeviceIdsAreKeptInTheAppsOwnFiles() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// With the uuid file deleted and the data cache cleared, getShareUuid creates a new id,
		// which must be written to the app's brareno.uuid file.
		UuidManager.deleteUuidFile(ctx);
		PPDataCacheManager.clear();
		String share = PPDeviceUtil.getShareUuid(ctx);
		assertEquals(share, PPFileUtil.getFileStringFromAppContext(ctx, "brareno.uuid"));

		UuidManager.deleteUuidFile(ctx);
		// After another delete, two calls must return the same id, so the first call has to store
		// what it creates.
		String uuid = UuidManager.getUuid(ctx);
		assertEquals(uuid, UuidManager.getUuid(ctx));
	}

	@Test
	public void theCacheKeepsWholeFilesOnlyAndTempFilesAreDistinct() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		new File(ctx.getCacheDir(), Cache.CACHE_DIR).delete();
		Cache.resetExtStoreRoot();
		byte[] data = "whole".getBytes("UTF-8");
		assertNotNull(Cache.saveFile("whole", new ByteArrayInputStream(data)));
		try (InputStream cached = Cache.checkAndGetFileStream("whole")) {
			assertArrayEquals(data, readAll(cached));
		}

		// Yields three bytes, then fails like a dropped connection. saveFile must return null and
		// leave no entry under cut, so a partial download is never served from the cache.
		InputStream dropped = new InputStream() {
			int sent;

			@Override
			public int read() throws IOException {
				if (sent++ < 3)
					return 'x';
				throw new IOException("connection reset");
			}
		};
		assertNull(Cache.saveFile("cut", dropped));
		assertNull(Cache.checkAndGetFileStream("cut"));

		// Two temp files made for the same extension must get different names.
		assertNotEquals(PPFileUtil.createTempFile(ctx, "png"), PPFileUtil.createTempFile(ctx, "png"));
	}

	@Test
	public void downloadsLeaveNoTempFileAndACutOneFails() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 3x2 PNG, so a decoded width of 3 shows the whole body arrived.
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		try (ChunkedServer whole = new ChunkedServer(png.toByteArray(), true);
				ChunkedServer cut = new ChunkedServer(png.toByteArray(), false)) {
			final Answer<Bitmap> image = new Answer<Bitmap>();
			ImageGetter.getImage(new ImageCallback() {
				@Override
				public void onLoad(Bitmap bitmap) {
					image.onSuccess(bitmap);
				}

				@Override
				public void onError(Throwable t) {
					image.onError(t);
				}

				@Override
				public void onPrepare() {
				}
			}, whole.url("/face.png"), false);
			assertEquals(3, await(image).value.getWidth());
			assertEquals(0, Cache.getTmpDir().list().length);

			try {
				// The cut server omits the last chunk and closes, so the body ends early. The
				// handler must throw an IOException and still leave no temp file behind.
				new FileGetRequestHandler().sendAndRecv((HttpURLConnection) new URL(cut.url("/face.png")).openConnection(), null);
				fail("a download cut short came back as a file");
			} catch (Exception expected) {
				assertTrue(expected instanceof IOException);
			}
			assertEquals(0, Cache.getTmpDir().list().length);
		}
	}

	@Test
	public void aCompositeCallTheServerRefusesWholeIsItsApiError() {
		// A body whose result_code is an API error must raise ApiFailException with that code,
		// even when error_params is an empty object.
		String refused = "{\"result_code\":\"" + ErrorCode.API_ERR_PAY_VERIFY.code + "\",\"result_msg\":\"refused\",\"error_params\":{}}";
		try {
			new CompositeUrlRequest(HttpMethod.POST).handleResponse(refused);
			fail("no error");
		} catch (ApiFailException e) {
			assertEquals(ErrorCode.API_ERR_PAY_VERIFY.code, e.resultCode);
		}
	}

	@Test
	public void parametersArePostedAsAForm() throws Exception {
		try (ChunkedServer server = new ChunkedServer(new byte[0], true)) {
			// run() is called directly on the test thread, so the request has finished before
			// heads is read. Index 0 is the only request made.
			new ServerRequestThread(server.url("/log"), Collections.<String, Object>singletonMap("level", "3")).run();
			assertTrue(server.heads.get(0).toString(), server.heads.get(0).contains("Content-Type: application/x-www-form-urlencoded"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads byte by byte until read returns -1.
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		return out.toByteArray();
	}
}
