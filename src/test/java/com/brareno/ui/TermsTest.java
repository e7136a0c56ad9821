/*
 * Checks the SDK's web pages: the publisher policy check, the terms menu and EULA page, the
 * customer centre, the maintenance notice and the in-app browser. Tests open a page with a game
 * call, act on it with "link", "click" and "back" commands through the UnityHost, then check the
 * top activity, the WebView's last loaded URL through its shadow, and the frames Unity got.
 * Certificate errors are raised by calling the page's WebViewClient directly with a recording
 * handler. tearDown removes any policy callback a test left registered and stops both the
 * connected host's server and one the test started itself.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brareno.GameHost;
import com.brareno.example.UnityHost;
import com.brareno.stubs.server.ApiServer;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.dialog.PPInspectionDialog;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.Utility;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;

/** Jobs 11, 13, 14 and 25: terms and the policy page, customer centre, maintenance notice, in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
	/**
	 * The exact body the policy check sends on agreement; tests compare frames by string, so key
	 * order matters.
	 */
	private static final String AGREED = "{\"response_code\":0,\"value\":true}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private UnityHost host;
	private ApiServer server;

	@After
	public void tearDown() {
		// a page left open keeps its callback; the next check would return at once
		CallbackManager.getAndRemove(CallbackManager.CHECK_TERM_AND_POLICY);
		if (host != null && host.server() != null)
			host.server().stop();
		if (server != null)
			server.stop();
	}

	private String webPage() {
		// Only valid while the customer centre is on top, since it looks up that page's WebView.
		return shadowOf((WebView) host.top().findViewById(R.id.pp_cs_webview)).getLastLoadedUrl();
	}

	@Test
	public void policyCheckAnswersAfterTheAgreeLinkAndAtOnceOnceAgreed() throws Exception {
		host = GameHost.connect("");
		host.run("call checkPublisherPolicy [\"terms\"]");
		assertTrue(host.top() instanceof PPPublisherPolicy);
		// The agree link closes the page with daytime consent Y and night N, which answers the
		// check and sets the ad consent reading.
		host.run("link brareno://closeview?link=agree&isDay=Y&isNight=N");
		assertEquals(Collections.singletonList(AGREED), GameHost.frames("terms", "onCheckPublisherPolicy"));
		assertTrue(Utility.isAdvertiseTerm());

		// Once agreed the check answers at once without opening the page, also with a nation code
		// given.
		host.run("call checkPublisherPolicy [\"again\", \"JP\"]");
		assertEquals(Collections.singletonList(AGREED), GameHost.frames("again", "onCheckPublisherPolicy"));

		// withdrawn: the page opens again, and leaving it answers the failure
		host.run("call setPublisherPolicy [false]");
		host.run("call checkPublisherPolicy [\"withdrawn\"]");
		assertTrue(host.top() instanceof PPPublisherPolicy);
		// Withdrawal reopens the page; back then Exit closes it with code 500 and value false.
		host.run("back");
		host.run("click Exit");
		assertEquals(Collections.singletonList("{\"response_code\":500,\"value\":false}"),
				GameHost.frames("withdrawn", "onCheckPublisherPolicyFail"));
		assertTrue(!(host.top() instanceof PPPublisherPolicy));
	}

	@Test
	public void loggedInAgreementAnswersAndSendsTheAdConsentToTheServer() throws Exception {
		host = GameHost.connect("");
		host.run("call loginByGamePlayIdGuest [\"login\"]");
		host.run("call checkPublisherPolicy [\"terms\"]");
		// Logged in, the consent flags from the agree link also reach the server's member record.
		host.run("link brareno://closeview?link=agree&isDay=Y&isNight=Y");
		assertEquals(Collections.singletonList(AGREED), GameHost.frames("terms", "onCheckPublisherPolicy"));
		ApiServer.Member m = host.server().members().iterator().next();
		assertEquals("Y", m.adTermsAgree);
		assertEquals("Y", m.adNightAgree);

		host.run("call checkPublisherPolicy [\"again\"]");
		assertEquals(Collections.singletonList(AGREED), GameHost.frames("again", "onCheckPublisherPolicy"));
	}

	@Test
	public void policyPageLinksOpenTheInAppBrowserWhichClosesOnItsCloseLink() throws Exception {
		host = GameHost.connect("");
		host.run("call checkPublisherPolicy [\"terms\"]");
		// A plain web link from the policy page opens the in-app browser on top of it; its close
		// link returns to the policy page.
		host.run("link http://127.0.0.1:${port}/notice");
		assertTrue(host.top() instanceof PPInLinkWebViewActivity);
		host.run("link brareno://closeview?close=true");
		assertTrue(host.top() instanceof PPPublisherPolicy);
	}

	@Test
	public void termsMenuOpensAnEulaPageAndClosingAnswersOnViewClose() throws Exception {
		host = GameHost.connect("");
		host.run("call openTermsAndPolicy");
		assertTrue(host.top() instanceof PPTermsAndPolicy);
		host.run("click Terms of service");
		assertTrue(host.top() instanceof PPEula);
		assertEquals("Terms of service", ((TextView) host.top().findViewById(R.id.pp_title_text)).getText().toString());
		// The EULA page loads the game terms URL, ending with app_id=1.
		assertTrue(shadowOf((WebView) host.top().findViewById(R.id.pp_eula_webview)).getLastLoadedUrl().endsWith("/eula/1/game?app_id=1"));
		// Closing the EULA and then the terms menu answers onViewClose on main with code 0.
		host.run("click pp_right_button");
		host.run("click pp_topstatus_close");
		assertTrue(!(host.top() instanceof PPTermsAndPolicy));
		assertEquals(Collections.singletonList("{\"response_code\":0}"), GameHost.frames("main", "onViewClose"));
	}

	@Test
	public void customerCenterOpensItsPageWithTheNationCode() throws Exception {
		host = GameHost.connect("");
		assertEquals(true, host.run("call openCustomerCenter [\"JP\"]"));
		assertTrue(host.top() instanceof PPCustomerCenter);
		// The URL is the failure message so a wrong query string is visible.
		assertTrue(webPage(), webPage().contains("nation_cd=JP"));
		host.run("click pp_topstatus_close");

		host.run("call openCustomerCenter [\"KR\", \"ko\"]");
		assertTrue(webPage(), webPage().contains("nation_cd=KR") && webPage().contains("force_lang=ko"));
	}

	@Test
	public void inspectionNoticeShowsAndItsConfirmAnswersOnInspection() throws Exception {
		Path data = folder.getRoot().toPath();
		// Copies the server's data files into a temporary folder so the test can rewrite
		// banner_routine.json without touching the source files.
		for (File file : Paths.get("stubs/server/com/brareno/stubs/server/data").toFile().listFiles())
			Files.copy(file.toPath(), data.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
		server = new ApiServer(data).start();
		UnityPlayer.clearSentMessages();
		host = new UnityHost().start();
		// Points the SDK at this server directly, since GameHost.connect is not used here.
		host.run("call setProperties [{\"target_server\":0,\"develop_env_server_host\":\"127.0.0.1\",\"develop_env_server_port\":"
				+ server.port() + ",\"app_id\":1,\"app_key\":\"key\",\"app_secret\":\"secret\"}]");

		host.run("call checkInspection");
		// With the copied data the check answers false and shows nothing.
		assertEquals(Collections.singletonList("{\"response_code\":0,\"value\":false}"), GameHost.frames("main", "onInspection"));

		// A routine notice for all apps makes the next check show the maintenance dialog.
		Files.write(data.resolve("banner_routine.json"),
				"{\"routine\":\"Y\",\"type\":\"all\",\"neonLive\":\"Y\",\"appIds\":\"[]\"}".getBytes(StandardCharsets.UTF_8));
		host.run("call checkInspection");
		assertTrue(host.top() instanceof PPInspectionDialog);
		assertEquals("Maintenance", ((TextView) host.top().findViewById(R.id.banner_title)).getText().toString());
		host.run("click confirm");
		// Confirming adds a second frame with value true after the earlier false, and closes the
		// dialog.
		assertEquals(Arrays.asList("{\"response_code\":0,\"value\":false}", "{\"response_code\":0,\"value\":true}"),
				GameHost.frames("main", "onInspection"));
		assertTrue(!(host.top() instanceof PPInspectionDialog));
	}

	/** What the page's certificate check was answered. */
	private static final class Answered extends SslErrorHandler {
		String answer;

		@Override
		public void proceed() {
			answer = "proceed";
		}

		@Override
		public void cancel() {
			answer = "cancel";
		}
	}

	private String continueAfterCertificateError(WebView web) throws Exception {
		Answered handler = new Answered();
		// Raises an untrusted-certificate error on the page and then taps Continue; the handler's
		// answer shows whether loading went on.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
				new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("page", "nobody", "2026-01-01", "2027-01-01"), "https://127.0.0.1/"));
		host.run("click Continue");
		return handler.answer;
	}

	@Test
	public void pagesWithACertificateErrorAreNeverLoaded() throws Exception {
		host = GameHost.connect("");
		host.run("call checkPublisherPolicy [\"terms\"]");
		// The policy page's WebView is the first child of its layout rather than a view with its
		// own id.
		assertEquals("cancel", continueAfterCertificateError((WebView) ((ViewGroup) host.top().findViewById(R.id.pp_web_layout)).getChildAt(0)));
		host.run("call openCustomerCenter [\"JP\"]");
		assertEquals("cancel", continueAfterCertificateError((WebView) host.top().findViewById(R.id.pp_cs_webview)));
	}

	@Test
	public void aMailLinkWithNoMailAppLeavesTheTermsPageOpen() throws Exception {
		host = GameHost.connect("");
		host.run("call openTermsAndPolicy");
		host.run("click Terms of service");
		// Makes starting an activity fail when nothing handles the intent, so the mail link has no
		// app to open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(null, host.run("link mailto:help@example.com"));
		assertTrue(host.top() instanceof PPEula);
	}

	@Test
	public void theInAppBrowserStepsBackAndForwardThenFollowsANewLink() throws Exception {
		host = GameHost.connect("");
		host.run("call checkPublisherPolicy [\"terms\"]");
		host.run("link http://127.0.0.1:${port}/a");
		PPInLinkWebViewActivity browser = (PPInLinkWebViewActivity) host.top();
		WebView web = browser.findViewById(R.id.webview);
		WebViewClient pages = shadowOf(web).getWebViewClient();
		// History trace: a, b, back to a, forward to b, then the new link c; back from c must load
		// b.
		pages.onPageFinished(web, "http://a/");
		pages.onPageFinished(web, "http://b/");
		browser.findViewById(R.id.btn_back).performClick();
		pages.onPageFinished(web, "http://a/");
		browser.findViewById(R.id.btn_forward).performClick();
		pages.onPageFinished(web, "http://b/");
		pages.onPageFinished(web, "http://c/");
		browser.findViewById(R.id.btn_back).performClick();
		assertEquals("http://b/", shadowOf(web).getLastLoadedUrl());
	}
}
