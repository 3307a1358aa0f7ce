/*
 * Stand-in for the AppBrain ad SDK, under the class name that its obfuscated build gives and the
 * app calls. It fetches and shows no ads: each call is only logged under the tag "AppBrain".
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class e_2 {
    private static final String TAG = "AppBrain";
    private static final Ads ADS = new Ads();

    private e_2() {
    }

    /**
     * Starts the SDK for the app of the given context.
     */
    public static void a(Context context) {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public static Ads a() {
        return ADS;
    }

    public static final class Ads {
        /**
         * The interstitial shown as the activity is left.
         */
        public void a(Activity activity) {
            Log.i(TAG, "interstitial " + activity.getLocalClassName());
        }

        /**
         * The offer wall of more apps.
         */
        public void b(Context context) {
            Log.i(TAG, "offer wall " + context.getPackageName());
        }
    }
}
