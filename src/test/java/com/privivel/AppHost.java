package com.privivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.privivel.activity.MainActivity;
import com.privivel.stub.ApiServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, shared by the tests and AppStart: the API server stand-in, Robolectric's feature flag for
 * ActivityGroup, running the services and activities the app starts, and idling the main looper.
 */
public final class AppHost {
	private AppHost() {
	}

	public static void prepare() {
		// Replacing the static FEATURE_FLAGS through reflection makes every flag lookup go through
		// the fake with this flag off.
		ApiServer.start();
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper until the condition holds or ten seconds have passed; says which. */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Creates each service and activity of this app started since the last call; returns the last activity. */
	@SuppressWarnings("unchecked")
	public static Activity runStarted() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		// Services are created before activities, so an activity started alongside a service finds
		// it running.
		while ((intent = app.getNextStartedService()) != null) {
			Robolectric.buildService((Class<? extends Service>) classOf(intent), intent).create().startCommand(0, 1);
		}
		Activity last = null;
		while ((intent = app.getNextStartedActivity()) != null) {
			// Intents without a component are skipped.
			if (intent.getComponent() != null) {
				last = Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup().get();
			}
		}
		return last;
	}

	/** MainActivity as the launcher opens it, with the menu tab tabId picked; returns that tab's screen. */
	public static Activity openTab(int tabId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tabId).performClick();
		// The tab's screen is the child activity that MainActivity's local activity manager shows.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Types text into the screen's search box and presses Enter, the box focused as on a device (Robolectric reports no focus of its own). */
	public static void search(Activity screen, String text) {
		EditText box = screen.findViewById(R.id.search_edt);
		box.setText(text);
		shadowOf(screen).setCurrentFocus(box);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The last request the server received for the app's name (e.g. "supplyList"), or null. */
	public static ApiServer.Request lastRequest(String name) {
		ApiServer.Request found = null;
		// Scans every request and keeps the last match, so the newest one wins.
		for (ApiServer.Request request : ApiServer.requests) {
			if (request.path.equals("/app/" + name + ".do")) {
				found = request;
			}
		}
		return found;
	}

	/** The texts of the shown TextViews under a view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A hidden view, and everything under it, contributes nothing. Empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A component naming a class that cannot be loaded fails the test.
			throw new IllegalStateException(e);
		}
	}
}
