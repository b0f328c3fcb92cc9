/*
 * Forwards the host Activity's lifecycle to SDK through the AFSDK singleton. onCreate hands over
 * the Activity, so AFSDK loads the settings and starts SDK. Every later callback becomes a
 * callFunction under a fixed name, made after the superclass call. onStart is not overridden, so
 * it reaches nothing.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: starts SDK through AFSDK and passes each lifecycle callback to its function. */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AFSDK.getInstance().onCreate(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AFSDK.getInstance().callFunction("Fun_Android_On_Restart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AFSDK.getInstance().callFunction("Fun_Android_On_Resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AFSDK.getInstance().callFunction("Fun_Android_On_Pause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AFSDK.getInstance().callFunction("Fun_Android_On_Stop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AFSDK.getInstance().callFunction("Fun_Android_On_Destroy");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// callFunction picks the SDK method by its registered name and its argument count, so the
		// method behind this name must take exactly these three arguments; the two ints are boxed
		// into the varargs array.
		AFSDK.getInstance().callFunction("Fun_Android_On_Activity_Result", requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AFSDK.getInstance().callFunction("Fun_Android_On_New_Intent", intent);
	}
}
