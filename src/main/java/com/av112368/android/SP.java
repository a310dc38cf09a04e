package com.av112368.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings: the app manifest's application-level meta-data.
 */
public final class SP {
    static final String HOST = "com.av112368.android.HOST";
    static final String APP_ID = "com.av112368.android.APP_ID";
    static final String APP_KEY = "com.av112368.android.APP_KEY";

    /**
     * The ad server's address, or null when the manifest sets none.
     */
    public static String getHost(Context context) {
        return get(context, HOST);
    }

    static String get(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
