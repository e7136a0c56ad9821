package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.brareno.GameHost;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.ReferrerReceiver;
import com.brareno.example.UnityHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: Unity starts the SDK and configures it. */
@RunWith(RobolectricTestRunner.class)
public class PPFacadeTest {
	private UnityHost host;

	@After
	public void tearDown() {
		// Covers a test that failed before it assigned host.
		if (host != null && host.server() != null)
			host.server().stop();
	}

	@Test
	public void setPropertiesPointsTheCoreAtTheConfiguredServer() throws Exception {
		host = GameHost.connect("");
		PPConfig config = PPCore.getInstance().getConfig();
		assertEquals(PPConfig.ApiServer.DEV, config.targetServer);
		assertEquals("127.0.0.1", config.optionalConfig.developEnvServerHost);
		assertEquals(host.server().port(), config.optionalConfig.developEnvServerPort);
		assertEquals(1L, config.appId);
	}

	@Test
	public void setPropertiesThrowsWhenTheReferrerReceiverIsNotExported() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo info = pm.getReceiverInfo(new ComponentName(RuntimeEnvironment.getApplication(), ReferrerReceiver.class), 0);
		info.exported = false;
		// The edited info reaches the SDK only once it is registered through the shadow, and this
		// happens before the host starts, so the later receiver lookup sees it as not exported.
		shadowOf(pm).addOrUpdateReceiver(info);
		host = new UnityHost().start();
		Object thrown = host.run("call setProperties [{\"target_server\":0,\"app_id\":1}]");
		assertTrue(thrown instanceof RuntimeException);
		assertTrue(((RuntimeException) thrown).getMessage().contains("exported"));
	}
}
