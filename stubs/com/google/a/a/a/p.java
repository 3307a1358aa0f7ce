/*
 * Stand-in for the Google Analytics SDK's activity tracker, under the class name that its
 * obfuscated build gives and the app calls. It sends nothing: each start and stop is only logged
 * under the tag "Analytics".
 */
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class p {
    private static final String TAG = "Analytics";
    private static final p INSTANCE = new p();

    /**
     * The tracker of the app of the given context.
     */
    public static p a(Context context) {
        return INSTANCE;
    }

    public void a(Activity activity) {
        Log.i(TAG, "activity start " + activity.getLocalClassName());
    }

    public void b(Activity activity) {
        Log.i(TAG, "activity stop " + activity.getLocalClassName());
    }
}
