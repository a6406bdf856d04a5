/*
 * Helps Robolectric tests in which the app works on its own threads. waitFor alternates between
 * advancing the paused main looper and sleeping in real time, so results posted by the workers get
 * delivered. network sets the active NetworkInfo. describe flattens a view tree into bracketed
 * text that tests match with contains, such as "[旅行家]". show prints that text and saves a PNG of
 * the view.
 */
package com.telterix.richmedia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: run the main looper while the app's worker threads talk to the server
 * stand-in, and describe or save what a screen shows.
 */
public final class Screens {

	/**
	 * The class is never instantiated.
	 */
	private Screens() {
	}

	/**
	 * Runs the main looper, its clock in step with the worker threads' real time, until cond holds;
	 * fails after timeoutMs.
	 */
	public static void waitFor(String what, long timeoutMs, BooleanSupplier cond) {
		// The deadline is wall-clock time, because the worker threads run in real time.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Each pass moves the looper clock 50 ms ahead and runs the messages now due. The real
			// 50 ms sleep that follows lets the workers progress, so looper time tracks real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so a condition that holds at the
			// deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Makes the device's active network Wi-Fi or mobile (a ConnectivityManager.TYPE_*), or none
	 * for a negative type. The app tells them apart by the type name, as a device reports it.
	 */
	public static void network(int type) {
		NetworkInfo info = null;
		if (type >= 0) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
			// The type name is set by reflection: TYPE_WIFI gives "WIFI" and every other
			// non-negative type gives "MOBILE".
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		// With a negative type, info stays null and the device has no active network.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** The texts of the TextViews on screen (buttons included) and a mark for each picture shown. */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString();
	}

	/**
	 * A view that is not VISIBLE is skipped together with all its children. A view of width 0, not
	 * yet laid out, is still described.
	 */
	private static void describe(View view, StringBuilder out) {
		// a laid-out view with nothing on screen (a pager's neighbour page) is skipped
		if (view.getVisibility() != View.VISIBLE
				|| view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// A null or empty text adds nothing.
			if (text != null && text.length() > 0) {
				out.append('[').append(text).append("] ");
			}
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			out.append("[image] ");
		}
		// Children are visited depth-first in child order, so the output follows the layout's
		// order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	/** Prints the screen's description and saves it as target/screens/name.png. */
	public static void show(String name, View root) throws Exception {
		System.out.println(name + ": " + describe(root));
		// A view of width 0 is not laid out, and a bitmap of that size cannot be created, so only
		// the description is printed.
		if (root.getWidth() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
	}
}
