// Stand-in for the Facebook SDK's CallbackManager: no login callbacks exist, results are only logged.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("CallbackManager", "onActivityResult " + requestCode + " " + resultCode);
		// Always false, unlike the SDK when a registered callback handles the result.
		return false;
	}
}
