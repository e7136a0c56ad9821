package com.brareno.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.push.PPPushService;
import com.brareno.stubs.server.ApiServer;
import com.brareno.unity3d.PPFacade;
import com.android.vending.billing.PlayBillingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: plays the Unity game's part for the SDK, with Robolectric playing Android's.
 * It creates the activity Unity would, calls {@code new PPFacade().initialize(activity)}, then runs a file of
 * commands, one a line ({@code #} starts a comment):
 * <pre>
 * server start            start the game API server stand-in on a loopback port; ${port} in later lines is that port
 * server stop             stop it
 * call NAME [ARGS]        a PPFacade call, ARGS a JSON array (a JSON object given for a String is passed as its text;
 *                         JSON true/false pick the overload with a boolean in that place)
 * click NAME              click the view with that id name or text on the top screen or dialog
 * link URL                follow a link in the top screen's web view
 * back                    press back on the top screen
 * push {DATA}             deliver a Firebase message with that data to the push service
 * broadcast [CLASS/]ACTION [{EXTRAS}]   send a broadcast (to that receiver class of the app, if given)
 * tap                     tap the latest notification
 * alarm                   fire the next alarm that is set
 * permissions grant|deny  answer the pending runtime-permission request, as the user would
 * wait MS                 let MS milliseconds pass
 * screen                  print the top screen again
 * </pre>
 * Every frame Unity gets is printed by the UnityPlayer stand-in; this host prints each screen the SDK opens,
 * toasts and notifications.
 * Run: {@code java ... com.brareno.example.UnityHost example/start.txt}
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityHost.PostingWebView.class)
public class UnityHost {

	/** Robolectric's web view records only the pages it loads: this one records a posted page as the loaded one. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		@Implementation
		protected void postUrl(String url, byte[] postData) {
			loadUrl(url);
		}
	}

	public static void main(String[] args) {
		System.setProperty("example.commands", args.length > 0 ? args[0] : "example/start.txt");
		Result result = JUnitCore.runClasses(UnityHost.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final List<ActivityController<?>> screens = new ArrayList<>();
	private final Map<Activity, Object[]> callers = new HashMap<>();
	private Application app;
	private ApiServer server;
	private PPFacade facade;
	private int toasts;
	private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
	private Dialog dialog;
	private final Set<Object> storeScreens = new HashSet<>();
	private Intent permissionRequest;
	private Activity permissionCaller;

	@Test
	public void run() throws Exception {
		start();
		File file = new File(System.getProperty("example.commands", "example/start.txt"));
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#"))
				run(line);
		}
		if (server != null)
			server.stop();
	}

	/** Plays Unity's start: the game's activity, then {@code new PPFacade().initialize(activity)}. */
	public UnityHost start() throws InterruptedException {
		// this machine's network only: a connection to any other host (those the code names) is refused at once
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				boolean local = "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost());
				return Collections.singletonList(local ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		app = RuntimeEnvironment.getApplication();
		// the game's activity is the app's launcher activity
		ComponentName game = new ComponentName(app, Activity.class);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		ActivityController<Activity> unity = Robolectric.buildActivity(Activity.class).setup();
		screens.add(unity);
		UnityPlayer.currentActivity = unity.get();
		// the Play Store's billing service, as a device with the store has it
		IBinder billing = Robolectric.setupService(PlayBillingService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayBillingService.bindIntent(),
				new ComponentName(PlayBillingService.PACKAGE, PlayBillingService.class.getName()), billing);
		facade = new PPFacade();
		facade.initialize(unity.get());
		pump(300);
		return this;
	}

	/** Runs one command, then lets Android run until the SDK is quiet; returns what a facade call returned. */
	public Object run(String line) throws InterruptedException {
		if (server != null)
			line = line.replace("${port}", String.valueOf(server.port()));
		System.out.println("> " + line);
		Object out = null;
		try {
			out = execute(line);
		} catch (Throwable t) {
			System.out.println("! " + t);
			out = t;
		}
		pump(0);
		return out;
	}

	public ApiServer server() {
		return server;
	}

	private Object execute(String line) throws Throwable {
		String[] parts = line.split("\\s+", 3);
		String arg = parts.length > 1 ? line.substring(line.indexOf(parts[1])) : "";
		switch (parts[0]) {
			case "server":
				if ("start".equals(parts[1])) {
					server = new ApiServer();
					server.start();
					System.out.println("  api server on 127.0.0.1:" + server.port());
				} else if (server != null) {
					server.stop();
					server = null;
				}
				break;
			case "call":
				Object out = call(parts[1], parts.length > 2 ? new JSONArray(parts[2]) : new JSONArray());
				if (out != null)
					System.out.println("  returned " + out);
				return out;
			case "click":
				View view = find(arg);
				if (view == null)
					System.out.println("  no view " + arg);
				else
					view.performClick();
				break;
			case "link":
				WebView web = (WebView) search(top().getWindow().getDecorView(), v -> v instanceof WebView);
				if (web == null) {
					System.out.println("  no web view");
				} else if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg)) {
					web.loadUrl(arg);
				}
				break;
			case "back":
				top().onBackPressed();
				break;
			case "push":
				JSONObject data = new JSONObject(arg);
				Map<String, String> map = new HashMap<>();
				for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
					String key = keys.next();
					map.put(key, data.getString(key));
				}
				PPPushService service = Robolectric.buildService(PPPushService.class).create().get();
				service.onMessageReceived(new RemoteMessage(app.getString(com.brareno.ui.R.string.gcm_defaultSenderId), map));
				break;
			case "broadcast":
				String[] target = parts[1].split("/");
				Intent intent = new Intent(target[target.length - 1]).setPackage(app.getPackageName());
				if (target.length > 1)
					intent.setClassName(app, target[0]);
				if (parts.length > 2) {
					JSONObject extras = new JSONObject(parts[2]);
					for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
						String key = keys.next();
						Object value = extras.get(key);
						if (value instanceof Integer)
							intent.putExtra(key, (int) (Integer) value);
						else
							intent.putExtra(key, value.toString());
					}
				}
				app.sendBroadcast(intent);
				break;
			case "tap":
				List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
				if (shown.isEmpty())
					System.out.println("  no notification");
				else
					shown.get(shown.size() - 1).contentIntent.send();
				break;
			case "alarm":
				ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
				ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
				if (next == null)
					System.out.println("  no alarm set");
				else
					alarms.fireAlarm(next);
				break;
			case "permissions":
				answerPermissions("grant".equals(parts[1]));
				break;
			case "screen":
				print(root(), top());
				break;
			case "wait":
				pump(Long.parseLong(parts[1]));
				break;
			default:
				System.out.println("  unknown command");
		}
		return null;
	}

	/** Calls the PPFacade method of that name that takes as many arguments, as Unity does by reflection. */
	private Object call(String name, JSONArray args) throws Throwable {
		methods:
		for (Method method : PPFacade.class.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != args.length())
				continue;
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				Object value = args.get(i);
				if ((types[i] == boolean.class) != (value instanceof Boolean))
					continue methods; // an overload of as many arguments with a boolean elsewhere
				if (types[i] == boolean.class)
					values[i] = args.getBoolean(i);
				else if (types[i] == int.class)
					values[i] = args.getInt(i);
				else if (types[i] == long.class)
					values[i] = args.getLong(i);
				else if (types[i] == String[].class) {
					JSONArray array = args.getJSONArray(i);
					String[] strings = new String[array.length()];
					for (int j = 0; j < strings.length; j++)
						strings[j] = array.getString(j);
					values[i] = strings;
				} else
					values[i] = value == JSONObject.NULL ? null : value.toString();
			}
			method.setAccessible(true);
			try {
				return method.invoke(facade, values);
			} catch (java.lang.reflect.InvocationTargetException e) {
				throw e.getCause();
			}
		}
		throw new NoSuchMethodException("PPFacade." + name + " with " + args.length() + " arguments");
	}

	/** Lets the main looper and background work run, as Android would, for at least {@code atLeast} ms. */
	private void pump(long atLeast) throws InterruptedException {
		long start = System.currentTimeMillis();
		long lastBusy = start;
		while (true) {
			long now = System.currentTimeMillis();
			if (now - start >= atLeast && now - lastBusy > 700 || now - start > atLeast + 20000)
				break;
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
			busy |= startActivities() | closeFinished() | answerStoreScreens();
			report();
			if (busy)
				lastBusy = System.currentTimeMillis();
			Thread.sleep(25);
		}
	}

	private boolean startActivities() {
		boolean started = false;
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			Intent intent = next.intent;
			ComponentName component = intent.getComponent();
			if (PERMISSIONS_REQUEST.equals(intent.getAction())) {
				permissionRequest = intent;
				permissionCaller = top();
				System.out.println("  [permission request] " + String.join(", ", intent.getStringArrayExtra(PERMISSIONS_NAMES)));
				continue;
			}
			if (component == null) {
				System.out.println("  [intent for another app] " + intent);
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
				Activity caller = top();
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
				screens.add(controller);
				controller.setup();
				callers.put(controller.get(), new Object[] {caller, next.requestCode});
				System.out.println("  [screen opened] " + type.getSimpleName());
				print(controller.get().getWindow().getDecorView(), controller.get());
				started = true;
			} catch (Throwable t) {
				System.out.println("  [screen failed] " + component.getClassName() + ": " + t);
			}
		}
		return started;
	}

	private boolean closeFinished() {
		boolean closed = false;
		for (int i = screens.size() - 1; i > 0; i--) {
			ActivityController<?> controller = screens.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing() && !activity.isDestroyed())
				continue;
			screens.remove(i);
			closed = true;
			System.out.println("  [screen closed] " + activity.getClass().getSimpleName());
			Object[] caller = callers.remove(activity);
			if (!activity.isDestroyed())
				controller.pause().stop().destroy();
			if (caller != null && (Integer) caller[1] >= 0) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1], shadow.getResultCode(), shadow.getResultIntent());
			}
		}
		return closed;
	}

	private static final String PERMISSIONS_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
	private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

	/** The system's permission dialog: the user grants or denies every permission asked for. */
	private void answerPermissions(boolean grant) {
		if (permissionRequest == null) {
			System.out.println("  no permission request");
			return;
		}
		String[] names = permissionRequest.getStringArrayExtra(PERMISSIONS_NAMES);
		int[] results = new int[names.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (grant)
			shadowOf(app).grantPermissions(names);
		Intent answer = new Intent().putExtra(PERMISSIONS_NAMES, names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(permissionCaller).receiveResult(permissionRequest, Activity.RESULT_OK, answer);
		permissionRequest = null;
	}

	/** The store's own purchase screen, opened through an IntentSender: answered by the billing stand-in. */
	private boolean answerStoreScreens() {
		boolean answeredOne = false;
		for (ActivityController<?> controller : new ArrayList<>(screens)) {
			ShadowActivity shadow = shadowOf(controller.get());
			ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
			if (request == null || !storeScreens.add(request))
				continue;
			Instrumentation.ActivityResult result = PlayBillingService.purchaseScreenResult();
			System.out.println("  [store purchase screen] " + (result.getResultCode() == Activity.RESULT_OK ? "paid" : "cancelled"));
			shadow.callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());
			answeredOne = true;
		}
		return answeredOne;
	}

	/** Prints new toasts, dialogs and notifications. */
	private void report() {
		Dialog latest = shownDialog();
		if (latest != null && latest != dialog) {
			dialog = latest;
			System.out.println("  [dialog]");
			print(latest.getWindow().getDecorView(), latest.getContext());
		}
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			View view = shown.get(toasts).getView();
			System.out.println("  [toast] " + (view == null ? ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text") : ""));
			if (view != null)
				print(view, app);
		}
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (Notification notification : posted) {
			if (!notifications.add(notification))
				continue;
			Bundle extras = notification.extras;
			System.out.println("  [notification] " + extras.get(Notification.EXTRA_TITLE) + ": " + extras.get(Notification.EXTRA_TEXT));
			// a notification drawn from the SDK's own layout carries its texts there
			RemoteViews layout = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
			if (extras.get(Notification.EXTRA_TITLE) == null && extras.get(Notification.EXTRA_TEXT) == null && layout != null)
				print(layout.apply(app, null), app);
		}
	}

	public Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	private View root() {
		Dialog dialog = shownDialog();
		return (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
	}

	/** The latest dialog while it shows: a finished or destroyed screen's dialogs go with it, as on a device. */
	private static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		boolean closed = context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
		return closed ? null : dialog;
	}

	private View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		View root = root();
		View view = id != 0 ? root.findViewById(id) : null;
		return view != null ? view : search(root, v -> v instanceof TextView && name.contentEquals(((TextView) v).getText()));
	}

	/** The first view in the tree, depth first, that the test accepts. */
	private static View search(View view, Predicate<View> test) {
		if (test.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = search(((ViewGroup) view).getChildAt(i), test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Prints what a screen shows: its texts, buttons and web pages. */
	private void print(View view, Context context) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = "";
		if (view.getId() > 0) {
			try {
				id = "#" + context.getResources().getResourceEntryName(view.getId()) + " ";
			} catch (Exception ignored) {
			}
		}
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			String shown = web.getLastLoadedUrl();
			if (web.getLastLoadDataWithBaseURL() != null)
				shown = web.getLastLoadDataWithBaseURL().baseUrl + " (page data)";
			else if (web.getLastLoadData() != null)
				shown = "(page data)";
			System.out.println("    " + id + "web page " + shown);
		} else if (view instanceof Button) {
			System.out.println("    " + id + "[" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("    " + id + "\"" + ((TextView) view).getText() + "\"");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), context);
	}
}
