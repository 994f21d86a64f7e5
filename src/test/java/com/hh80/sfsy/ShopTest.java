package com.hh80.sfsy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;

/** Runs the screens under Robolectric against the API server stand-in, on the port of server_url. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
	protected static ApiServer server;

	@Before
	public void startServer() throws IOException {
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		if (server == null) {
			server = new ApiServer(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
		}
		server.reset();
	}

	/** Signs the user in, or out with an empty uid. */
	protected static void signIn(String uid, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("uid", uid).putString("name", name).commit();
	}

	protected static void exchanged(String uid, String goodsId) {
		server.pending.computeIfAbsent(uid, k -> new LinkedHashMap<String, Integer>()).put(goodsId, 1);
	}

	protected static <T extends Activity> T start(Class<T> screen, String goodId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (goodId != null) {
			intent.putExtra("good_id", goodId);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the view as a user does: a disabled view takes no tap. */
	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view.isEnabled()) {
			view.performClick();
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			pump(20);
		}
	}

	/** Runs the main looper for a while, to let replies that may come arrive. */
	protected static void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}
}
