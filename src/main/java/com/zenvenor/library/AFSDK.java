package com.zenvenor.library;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenvenor.sdk.SDK;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The bridge between the game and SDK: the game calls SDK's functions by name, shares string values
 * with it, and hears its messages through the handler that it hands in.
 */
public class AFSDK {

	/**
	 * One instance for the process, so registered functions and values outlive any single
	 * Activity.
	 */
	private static final AFSDK instance = new AFSDK();

	private final Map<String, String> functions = new HashMap<>();
	private final Map<String, String> values = new HashMap<>();
	private Activity activity;
	private Handler gameHandler;

	public static AFSDK getInstance() {
		return instance;
	}

	/** Keeps the hosting Activity, loads the app's settings and starts SDK. */
	public void onCreate(Activity activity) {
		this.activity = activity;
		Properties settings = new Properties();
		// A missing or unreadable file only logs and SDK still starts. Settings replace same-named
		// values on every launch; other values stay.
		try (InputStream in = activity.getAssets().open("settings.properties")) {
			settings.load(in);
		} catch (IOException e) {
			Log.e("Unity", "!!! settings.properties not loaded", e);
		}
		for (String key : settings.stringPropertyNames()) {
			values.put(key, settings.getProperty(key));
		}
		SDK.globalInit();
		SDK.androidOnCreate();
	}

	public Context getContext() {
		return activity;
	}

	public void setHandler(Handler handler) {
		gameHandler = handler;
	}

	public void registerFunction(String fun, String method) {
		functions.put(fun, method);
	}

	/** Runs the function registered under fun with args; an unknown name is logged. */
	public void callFunction(String fun, Object... args) {
		// An unregistered fun gives a null name, which no method matches. Matching is by name and
		// argument count only, and the first such public method wins.
		String name = functions.get(fun);
		for (Method method : SDK.class.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.invoke(null, args);
				} catch (ReflectiveOperationException e) {
					// The exception thrown by the SDK method arrives wrapped, so its cause is
					// logged instead.
					Log.e("Unity", "!!! " + fun + " failed", e.getCause() != null ? e.getCause() : e);
				}
				return;
			}
		}
		Log.e("Unity", "!!! unknown function " + fun);
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	/**
	 * Messages sent before setHandler are dropped.
	 */
	public void sendEmptyMessage(int what) {
		if (gameHandler != null) {
			gameHandler.sendEmptyMessage(what);
		}
	}

	public void ToastMessage(final String text) {
		// This is posted to the main looper, so any thread may call it. The toast appears only
		// when that looper runs.
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
	}
}
