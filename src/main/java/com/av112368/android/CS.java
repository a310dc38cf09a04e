/*
 * Wraps the device services the SDK uses: network state from ConnectivityManager, the app id and
 * key from manifest meta-data through SP, and screen-view and error reports, which only go to the
 * Android log under tag CS.
 */
package com.av112368.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * The SDK's view of the device: the network state, the app's credentials, and its log.
 */
public final class CS {
    private static final String TAG = "CS";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline; Config.canReport rests
        // on this.
        return info != null && info.isConnected();
    }

    public static void onScreenView(Context context, String screen) {
        Log.i(TAG, "onScreenView " + screen);
    }

    public static void onError(Context context, Exception e) {
        Log.e(TAG, "onError " + e);
    }

    public static String getStoredAppId(Context context) {
        return SP.get(context, SP.APP_ID);
    }

    public static String getStoredAppKey(Context context) {
        return SP.get(context, SP.APP_KEY);
    }
}
